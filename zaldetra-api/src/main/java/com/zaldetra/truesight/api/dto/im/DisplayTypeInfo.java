package com.zaldetra.truesight.api.dto.im;

/**
 * This object holds a displayType and a MoTypeKey related to a attribute for API layer.
 */
public class DisplayTypeInfo {
	
	/**
	 * The display type of the attribute.
	 */
	protected DisplayType mDisplayType;
	/**
	 * If the display type is MOREFERNECE then we need to get the MoTypeKey as well.
	 */
	protected MOTypeKey mMOTypeKey;
	
	/**
	 * Stores both arguments as given, with no checks, so either may be null. Each setter later
	 * replaces one of them on its own.
	 */
	public DisplayTypeInfo(DisplayType displayType, MOTypeKey MOTypeKey) 
	{
		mDisplayType = displayType;
		mMOTypeKey = MOTypeKey;
	}

	public DisplayType getDisplayType() {
		return mDisplayType;
	}

	public void setDisplayType(DisplayType displayType) {
		this.mDisplayType = displayType;
	}

	public MOTypeKey getMOTypeKey() {
		return mMOTypeKey;
	}

	public void setMOTypeKey(MOTypeKey MOTypeKey) {
		this.mMOTypeKey = MOTypeKey;
	}

}
