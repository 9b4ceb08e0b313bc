package com.zaldetra.truesight.api.dto.im;

import com.zaldetra.truesight.api.util.im.IMonitorFrameworkConstants;
import com.zaldetra.truesight.api.util.im.Util;

import java.io.Serializable;

/**
 * An instance of MOTypeMeta captures meta data of a Managed Object Type. <br>
 * A Managed Object Type is mainly defined by the following attributes.<br>
 * MO Type Id and Name (identifiers)<br>
 * Monitor Executable Name<br>
 * Type<br>
 * References to the parent MO Type<br>
 * Default Attribute<br>
 * Management features (defined in the Options mask)<br>
 * Supported operating systems (defined in the OS Options mask)<br>
 *
 * MO Type Id and Name<br>
 * They uniquely identify a Managed Object Type. Instances are sorted
 * by their Display Name.
 *
 * Monitor Executable Name<br>
 * The name of the executable run for this Managed Object Type.
 * <br>
 *
 * References to the parent MO Type<br>
 * The unique identifier of the parent Managed Object Type.
 * ROOT is the top most Managed Object Type in the tree.
 * <br/>
 * <br/>
 */

public class MOTypeMeta implements Serializable, Comparable, ReferencedObject
{
	private static final long serialVersionUID = 1L;

	static String mClassName = "MOTypeMeta";
	int mMOTypeId = 0;
	String mDisplayName = "";
	String mUniqueName = "";
	int mParentMOTypeId = 0;
	int mType = 0;
	int mMaskOptions = 0;
	int mOSMaskOptions = 0; // Stores Supported OS Information
	AttributeKey mDefaultDisplayAttributeKey = null;
	/**
	 * Unlike the other String fields, this starts as null, so getExeName returns null until
	 * setExeName is called.
	 */
	String mExeName = null;
	int mAdapterID = 0;

	String mMonitorVersion = "";

	String mCDMClassName = "";
	
	String mHelpContextId = "";

	/* Masks describing supported operating systems */
	public static final int SOLARIS_MASK = 1;
    /**
     * This is not a single bit: 6 = WINDOWSNT_MASK | WINDOWS2000_MASK, so isWindowsSupported is
     * true when either bit is set. For example, a mask of 4 gives 4 & 6 = 4.
     */
    public static final int WINDOWS_MASK = 6; // 2: WinNT, 4: Win2000
    public static final int WINDOWSNT_MASK = 2;
    public static final int WINDOWS2000_MASK = 4;
    public static final int LINUX_MASK = 8;
    public static final int HPUX_MASK = 16;
    public static final int AIX_MASK = 32;
    public static final int SOLARIS_X86 = 64;

	/* mask positions for the MO type options field */
	static final int CREATABLE_MASK = 0x0001;
	static final int DISPLAY_MASK = 0x0002;
	static final int DELETABLE_MASK = 0x0004;
	static final int AUTO_CREATED_MASK = 0x0008;
	static final int SCHEDULABLE_MASK = 0x0010;
	static final int ONE_INSTANCE_PER_PARENT_MASK = 0x0020;
	static final int REPORTABLE_MASK = 0x0040;
	static final int MUST_RUN_ON_AGENT_MASK = 0x0080;
	static final int IS_SINGLETHREADED_MASK = 0x0100;
	static final int IS_RUNEXTERNAL_MASK = 0x0200;
	static final int USERDEFINEDCLASS_MASK = 0x0400;
	static final int IS_STATIC_MASK = 0x0800;
	static final int IS_NEW_FRAME_WORK_MASK = 0x1000;
	static final int HAS_CUSTOMIZED_GUI = 0x2000;
	static final int HAS_MORE_INFO = 0x4000;
	static final int SUPPORT_DEMAND_POLL = 0x8000;
	static final int HAS_ARRAY_ATTR = 0x10000;
	static final int IS_GROUP_RESOURCE_POOL = 0x20000;
	static final int IS_INDEX_MON = 0x40000;

	static final int IS_AUTO_ENABLED = 0x80000;

	static final int IS_SNMP_ENABLED = 0x100000;

	/*
	 * mask for Auto Sync enabled option, this option is on if this type of MO
	 * is synched with an External MO.
	 */
	static final int IS_AUTOSYNC_FRAMEWORK = 0x200000;

	/*
	 * whether this monitor is under Adapter Framework.
	 */
	public static final int IS_ADAPTER_FRAMEWORK = 0x400000;

	/*
	 * whether this monitor is based on the MF4 framework.
	 */
	public static final int IS_MF4_FRAMEWORK = 0x800000;
	
	/*
	 * whether icon creation is enabled for this monitor.
	 */
	public static final int IS_CREATEICON = 0x1000000;


	/*
	 * VARIABLES used to identify the MO Type of an MO
	 */
	public static final String SNMPMO = "SNMP MO";
	public static final int SNMPMO_ID = 1;
	public static final String APPMO = "Application MO";
	public static final int APPMO_ID = 2;
	public static final String PERSISTENTMO = "Persistent Object";
	public static final int PERSISTENTMO_ID = 3;


	/*
	 * ROOT is the object representing the top most Managed Object Type in the Tree.
	 */
	public static final MOTypeMeta ROOT = new MOTypeMeta(0, "Root");
	/**
	 * Used for ROOT, and sets display and unique name to the same string. ROOT's id 0 is also the
	 * default mMOTypeId and mParentMOTypeId, so a fresh instance equals ROOT and names it as
	 * parent.
	 */
	MOTypeMeta(int moTypeId, String name)
	{
		mMOTypeId = moTypeId;
		mDisplayName = name;
		mUniqueName = name;
	}

	/**
	 *this function returns true if the monitor is supported on the given
	 *operating system, false otherwise.
	 * 
	 * @param osString
	 *            the operating system specfication String
	 **/

	public boolean isSupportedOnOS(String osString)
	{
		// Order matters: the exact "Windows NT" test must come before the startsWith("Windows")
		// test, or NT would be answered by the Windows 2000 bit. All matches are exact and
		// case-sensitive, a null osString throws NullPointerException, and any name not listed
		// falls through to isPlatformSupported.
		if (osString.equals("SunOS"))
			if (isSolarisSupported())
				return true;
			else
				return false;
		else if (osString.equals("Windows NT"))
			if (isWindowsNTSupported())
				return true;
			else
				return false;
        else if (osString.startsWith("Windows"))
            if (isWindows2000Supported())
                return true;
            else
                return false;
		else if (osString.equals("Linux"))
			if (isLinuxSupported())
				return true;
			else
				return false;
		else if (osString.equals("HP-UX"))
			if (isHPUXSupported())
				return true;
			else
				return false;
		else if (osString.equals("AIX"))
			if (isAIXSupported())
				return true;
			else
				return false;
		else if (this.isPlatformSupported(osString))
			return true;
		else
			return false;
	}
	
	/**
	 *the public constuctor for creating new MOTypeMeta instances.
	 * 
	 * @param moTypeId
	 *            the unique identifier of the Managed Object Type.
	 **/

	public MOTypeMeta (int moTypeId)
	{
		// Only the id is set; both names stay empty, the default attribute and exe name stay null,
		// and all masks stay 0.
		mMOTypeId = moTypeId;
	}

	public MOTypeMeta ()
	{
	}

	
	/**
	 * allows callers to obtain the unique identifier of this MOType in the 
	 * MOTypeKey implementation of the calling application.
	 */
	public Key getKey() 
	{
		// Builds a new MOTypeKey from the id on every call, so two calls give separate key
		// objects.
		return new MOTypeKey(mMOTypeId);
	}
	
	/**
	 *allows callers to obtain the unique identifier of this MOType in the
	 * MOTypeKey
	 *implementation of the calling application.
	 *@return MOTypeKey the identifier of this MOType
	 */
public MOTypeKey getMOTypeKey()
		{
			return new MOTypeKey(mMOTypeId);
		}
	
	/*
	 * (non-Javadoc) allows callers to compare two objects.
	 *Objects are sorted by their Display Name, ignoring case
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 * @param o
	 * @return 0 if both the objects are same, value<0 if this is less than o,
	 *         value>0 if this is grater than o.
	 * @throws ClassCastException
	 *             if the specified object is ineligible to be compared with this
	 *             object
	 *
	 */

	public int compareTo (Object o)
	{
		MOTypeMeta moType = (MOTypeMeta) o;
		// Ordering looks only at the lowercased display name, while equals and hashCode look only
		// at the id, so two types with the same name and different ids compare as 0 yet are not
		// equal. A null display name on either side throws NullPointerException.
		return mDisplayName.toLowerCase().compareTo(moType.mDisplayName.toLowerCase());
	}

	/*
	 * (non-Javadoc) check whether two instances of MOTypeMeta are equal.
	 * This method compares the MOTypeIds.
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 * 
	 */
	public boolean equals (Object o)
	{
		if (!(o instanceof MOTypeMeta))
			return false;
		MOTypeMeta motype = (MOTypeMeta) o;
		if (motype.mMOTypeId == mMOTypeId)
			return true;
		return false;
	}

	/**
	 *allows callers to get unique identifier of this Managed Object Type.
	 *
	 * @return int the unique identifier of this MO Type. 
	 */
	public int getMOTypeId()
	{
		return mMOTypeId;
	}

	/**
	 *allows callers to get the type of this Managed Object Type.
	 *the types can be any of SNMP MO - 1, Application MO - 2,
	 * Persistent Object - 3
	 *
	 * @return int the type of this Managed Object Type. 
	 */
	public int getTypeId()
	{
		return mType;
	}

	public String getType()
	{
		// The default mType of 0, and any other value, gives "Unknown".
		if (mType == SNMPMO_ID)
		{
			return SNMPMO;
		}
		if (mType == APPMO_ID)
		{
			return APPMO;
		}
		if (mType == PERSISTENTMO_ID)
		{
			return PERSISTENTMO;
		}
		return "Unknown";
	}
	
	/**
	 *gets the name of this Managed Object Type that needs to be presented to
	 * the administrator.
	 *
	 *@return String the display name of this Managed Object Type. 
	 */
	public String getDisplayName()
	{
		return mDisplayName;
	}

	/**
	 *allows to get the Attribute that serves the purpose of default
	 *display Attribute for this Managed Object Type.
	 * 
	 * @return AttributeKey the key references an Attribute which belongs to
	 *         this MO Type. 
	 * @return a null object implies there is no Default Attribute for
	 *         this MO Type.
	 */
	public AttributeKey getDefaultDisplayAttribute()
	{
		return mDefaultDisplayAttributeKey;
	}

	/**
	 *gets the unique name of this Managed Object Type.
	 *
	 * @return String the unique name of this Managed Object Type.
	 */
	public String getUniqueName()
	{
		return mUniqueName;
	}

	/**
	 *gets the unique identifier of the Managed Object Type that is defined as
	 * Parent of this Managed Object Type.
	 *
	 * @return int the unique identifier of the parent Managed
	 *         Object Type.
	 */
	public int getParentTypeId()
	{
		return mParentMOTypeId;
	}

	/**
	 *allows to get an integer containing Management features supported for
	 *the Managed objects of this MO Type.
	 *This contains the bitwise combination of the option mask flags, such as
	 * Creatable CREATABLE_MASK (0x0001)
	 * Displayable DISPLAY_MASK (0x0002)
	 * Deletable DELETABLE_MASK (0x0004)
	 * AutoCreated AUTO_CREATED_MASK (0x0008)
	 * Schedulable SCHEDULABLE_MASK (0x0010)
	 * OneInstancePerParent ONE_INSTANCE_PER_PARENT_MASK (0x0020)
	 * Reportable REPORTABLE_MASK (0x0040)
	 * MustRunOnAgent MUST_RUN_ON_AGENT_MASK (0x0080)
	 * SingleThreaded IS_SINGLETHREADED_MASK (0x0100)
	 * RunExternal IS_RUNEXTERNAL_MASK (0x0200)
	 * 
	 * @return int an integer containing Management features supported for
	 *         the Managed objects of this MO Type.
	 */
	public int getMaskOptions()
	{
		return mMaskOptions;
	}

	/**
	 *gets the name of an executabe that needs to be run for running this
	 *Managed Object Type.
	 * 
	 * @return String the name of the executable
	 */
	public String getExeName()
	{
		return mExeName;
	}

	/**
	 *allows to get the id of the adapter of this MO type.
	 *
	 * @return int the adapter id
	 */
	public int getAdapterID()
	{
		return mAdapterID;
	}

	/**
	 * get the CDM class name
	 * 
	 * @return the name of the CDM class
	 */
	public String getCDMClassName()
	{
		return mCDMClassName;
	}

	/**
	 * gets the masks value that describes the supported OSs for this type of
	 * MO.
	 *
	 * @return int the mask value describing supported OS for this type
	 */
	public int getOSMaskOptions() {
		return mOSMaskOptions;
	}
	
	/**
	 * gets the value that describes the Help context of this MO Type.
	 *
	 * @return the help context id
	 */
	public String getHelpContextId()
	{
		return mHelpContextId;
	}



	/**
	 * sets the mask value describing supported OS from its numerical String
	 * form; a value that cannot be parsed sets Integer.MAX_VALUE.
	 *
	 * @param Mask
	 *            the Option mask describing supported OS
	 */
	public void setOSOptionsMask(String Mask)
	{
		int MaskValue = 0;
		try
		{
			MaskValue = Integer.parseInt(Mask);
		} catch (NumberFormatException e)
		{
			// Integer.MAX_VALUE has bits 0 to 30 set, so every is...Supported check below answers
			// true. Integer.parseInt also throws NumberFormatException for null, so a null Mask
			// ends here too.
			MaskValue = Integer.MAX_VALUE;
		}
		mOSMaskOptions = MaskValue;
	}

	public void setOSOptionsMask(int mask)
	{
		// Stored exactly as given; unlike the String overload, no value is ever substituted.
		mOSMaskOptions = mask;
	}
	
	/**
	 This Method will help us to find wheater the agent platform is solaris supported or not
	 @return true if the agent platform is solaris supported and false if not
	 */


	public boolean isSolarisSupported()
	{
		// The "> 0" form here and in every flag test below relies on no mask using bit 31. ANDing
		// with 0x80000000 gives a negative int, which this test would read as not set.
		return (mOSMaskOptions & SOLARIS_MASK) > 0;
	}

	/**
	 This Method will help us to find wheater the agent platform is win supported or not
	 @return true if the agent platform is win supported and false if not
	 */


	public boolean isWindowsSupported()
	{
		return (mOSMaskOptions & WINDOWS_MASK) > 0;
	}

	/**
	 This Method will help us to find wheater the agent platform is win NT supported or not
	 @return true if the agent platform is win NT supported and false if not
	 */


	public boolean isWindowsNTSupported()
	{
		return (mOSMaskOptions & WINDOWSNT_MASK) > 0;
	}

	/**
	 This Method will help us to find wheater the agent platform is win 2000 supported or not
	 @return true if the agent platform is win 2000 supported and false if not
	 */


	public boolean isWindows2000Supported()
	{
		return (mOSMaskOptions & WINDOWS2000_MASK) > 0;
	}

	/**
	 This Method will help us to find wheater the agent platform is Linux supported or not
	 @return true if the agent platform is Linux supported and false if not
	 */


	public boolean isLinuxSupported()
	{
		return (mOSMaskOptions & LINUX_MASK) > 0;
	}

	/**
	 This Method will help us to find wheater the agent platform is HPUX supported or not
	 @return true if the agent platform is HPUX supported and false if not
	 */


	public boolean isHPUXSupported()
	{
		return (mOSMaskOptions & HPUX_MASK) > 0;
	}

	/**
	 This Method will help us to find wheater the agent platform is AIX supported or not
	 @return true if the agent platform is AIX supported and false if not
	 */


	public boolean isAIXSupported()
	{
		return (mOSMaskOptions & AIX_MASK) > 0;
	}

	/**
	 This Method will help us to find wheater the agent platform is solaris x86 supported or not
	 @return true if the agent platform is solaris x86 supported and false if not
	 */


	public boolean isX86SolarisSupported()
	{
		return (mOSMaskOptions & SOLARIS_X86) > 0;
	}


	/**
	 This Method will help us to find wheater the given agent platform is supported or not
	 @return true if the given agent platform is supported and false if not
	 */

	public boolean isPlatformSupported(String osString)
	{
		// If Util.getOSMask gives anything but a decimal integer, null included, Integer.parseInt
		// throws NumberFormatException, so this call ends with an exception instead of returning
		// false.
		return (mOSMaskOptions & Integer.parseInt(Util.getOSMask(osString))) > 0;
	}

	/**
	 Returns a string holding supported agent platform details for this monitor instance
	 @returns String holding details of the supported agent platforms, separated by "/"
	 */
	public String getSupportedAgentStrings()
	{
		StringBuffer b = new StringBuffer();
		// Each platform adds "/" only when something is already written, so there is no leading
		// separator, and with no OS bit set the result is empty. Windows appears once for either
		// Windows bit. For example, mask 9 (SOLARIS_MASK | LINUX_MASK) gives "SunOS/Linux".
		if (isSolarisSupported())
		{
			if (b.length() != 0)
				b.append("/");
			b.append("SunOS");
		}
		if (isWindowsSupported())
		{
			if (b.length() != 0)
				b.append("/");
			b.append("Windows");
		}
		if (isLinuxSupported())
		{
			if (b.length() != 0)
				b.append("/");
			b.append("Linux");
		}
		if (isHPUXSupported())
		{
			if (b.length() != 0)
				b.append("/");
			b.append("HP-UX");
		}
		if (isAIXSupported())
		{
			if (b.length() != 0)
				b.append("/");
			b.append("AIX");
		}
		if (isX86SolarisSupported())
		{
			if (b.length() != 0)
				b.append("/");
			b.append("SunOS x86");
		}
		return b.toString();
	}

	/**
	 *allows callers to know if this Managed Object Type has a default
	 *display Attribute assigned.
	 *
	 * @return true if the MO Type has a default display attribute.
	 */
	public boolean hasDefaultDisplayAttribute()
	{
		return mDefaultDisplayAttributeKey != null;
	}

	/**
	 *tests whether this Managed Object Type is displayable.
	 *
	 * @return true if the MO Type is displayable, false otherwise.
	 */
	public boolean isDisplayable()
	{
		return (mMaskOptions & DISPLAY_MASK) > 0;
	}

	/**
	 *tests whether this Managed Object Type is reportable.
	 *
	 * @return true if the Managed Object Type is reportable, false otherwise.
	 */
	public boolean isReportable()
	{
		return (mMaskOptions & REPORTABLE_MASK) > 0;
	}

	/**
	 *tests whether this Managed Object Type supports demand poll.
	 *
	 * @return true if demand poll is supported, false otherwise.
	 */
	public boolean supportDemandPoll()
	{
	    return (mMaskOptions & SUPPORT_DEMAND_POLL) > 0;
	}

	/**
	 *tests whether the monitors of this Managed Object Type must run on an
	 *agent only.
	 *
	 * @return true if the must-run-on-agent flag is set, false otherwise.
	 */
	public boolean isRunnableOnAgentOnly()
	{
		return (mMaskOptions & MUST_RUN_ON_AGENT_MASK) > 0;
	}

	/**
	 *tests whether this Managed Object Type is a user defined class.
	 *
	 * @return true if the user defined class flag is set, false otherwise.
	 */
	public boolean isUserClass()
	{
		return (mMaskOptions & USERDEFINEDCLASS_MASK) > 0;
	}

	/**
	 *tests whether Managed Objects of this Managed Object Type can be created
	 *by the end user.
	 *
	 * @return false if Managed Objects of this Managed Object Type cannot be
	 *         created by the end user.
	 */
	public boolean isCreatable()
	{
		return (mMaskOptions & CREATABLE_MASK) > 0;
	}

	/**
	 *tests whether Managed Objects of this Managed Object Type can be deleted.
	 *
	 * @return false if Managed Objects of this Managed Object Type cannot be
	 *         deleted.
	 */
	public boolean isDeletable()
	{
		return (mMaskOptions & DELETABLE_MASK) > 0;
	}

	/**
	 *tests whether this Managed Object Type can have instances which are
	 *auto created.
	 *
	 * @return false if Managed Objects of this Managed Object Type cannot be
	 *         auto created.
	 */
	public boolean isAutoCreated()
	{
		return (mMaskOptions & AUTO_CREATED_MASK) > 0;
	}

	/**
	 * tests whether this Managed Object Type is schedulable
	 *
	 * @return true/false
	 */
	public boolean isSchedulable()
	{
		return (mMaskOptions & SCHEDULABLE_MASK) > 0;
	}

	/*
	 * tests whether only one instance of the monitor can be run per parent.
	 *
	 * @return true if only one instance of the monitor can be run per parent.
	 */
	public boolean isOneInstancePerParent()
	{
		return (mMaskOptions & ONE_INSTANCE_PER_PARENT_MASK) > 0;
	}

	/*
	 * tests whether the single threaded flag is set
	 */
	public boolean isSingleThreaded()
	{
		return (mMaskOptions & IS_SINGLETHREADED_MASK) > 0;
	}

	/**
	 *tests whether this Managed Object Type is run Externally.
	 *
	 * @return true if the Managed Objects of this MO Type will be run Externally
	 */
	public boolean isRunExternally()
	{
		return (mMaskOptions & IS_RUNEXTERNAL_MASK) > 0;
	}

	/**
	 *tests whether this Managed Object Type is Static
	 *
	 * @return true if the static flag is set, false otherwise
	 */
	public boolean isStatic()
	{
		return (mMaskOptions & IS_STATIC_MASK) > 0;
	}

	// is it new frame work
	public boolean isNewFrameWork()
	{
		return (mMaskOptions & IS_NEW_FRAME_WORK_MASK) > 0;
	}

	// is there customised GUI
	public boolean hasCustomizedGUI()
	{
		return (mMaskOptions & HAS_CUSTOMIZED_GUI) > 0;
	}

	// is there isGroupResourcePool
	public boolean isGroupResourcePool()
	{
		return (mMaskOptions & IS_GROUP_RESOURCE_POOL) > 0;
	}

	// has more info option
	public boolean hasMoreInfo()
	{
		return (mMaskOptions & HAS_MORE_INFO) > 0;
	}

	// has array attribute
	public boolean hasArrayAttr()
	{
		return (mMaskOptions & HAS_ARRAY_ATTR) > 0;
	}

	// check if it is index monitor
	public boolean isIndexMon()
	{
		return (mMaskOptions & IS_INDEX_MON) > 0;
	}

	// check if it is auto discovery default
	public boolean isAutoDiscoveryEnabled()
	{
		return (mMaskOptions & IS_AUTO_ENABLED) > 0;
	}

	// check if SNMP is enabled
	public boolean isSNMPEnabled()
	{
		return (mMaskOptions & IS_SNMP_ENABLED) > 0;
	}

	/*
	 * return true if it is autosync framework based.
	 */
	public boolean isAutoSyncEnabled()
	{
		return (mMaskOptions & IS_AUTOSYNC_FRAMEWORK) > 0;
	}

	/*
	 * return true if the monitor is designed under Adapter Framework
	 */
	public boolean isAdapterFramework()
	{
		return (mMaskOptions & IS_ADAPTER_FRAMEWORK) > 0;
	}

	/*
	 * Return the monitor version.
	 */
	public String getMonitorVersion()
	{
		return mMonitorVersion;
	}

	/*
	 * return true if it is an MF4 framework based monitor
	 */
	public boolean isMF4FrameWorkBasedMonitor()
	{
		return (mMaskOptions & IS_MF4_FRAMEWORK) > 0;
	}
	

	 public boolean isCreateIconEnabled()
	   {
	      return (mMaskOptions & IS_CREATEICON) > 0;
	   }
	 
	  public int hashCode() {
      // Returns the id itself, matching equals, which compares only mMOTypeId. Change the two
      // together.
      return mMOTypeId;
   }
	
	// methods for editors.
	public void setMOTypeId (int id)
	{
		mMOTypeId = id;
	}

	public void setDefaultDisplayAttribute (AttributeKey key)
	{
		mDefaultDisplayAttributeKey = key;
	}

	public void setType (int t)
	{
		mType = t;
	}

	public void setDisplayName (String disp)
	{
		mDisplayName = disp;
	}

	public void setUniqueName (String unique)
	{
		mUniqueName = unique;
	}

	public void setParent (int moTypeParentId)
	{
		mParentMOTypeId = moTypeParentId;
	}

	/**
	 * Replaces every option bit at once, so flags set earlier through the single-bit setters are
	 * lost unless mask includes them.
	 */
	public void setOptionsMask (int mask)
	{
		mMaskOptions = mask;
	}

	public void setExeName (String exeName)
	{
		mExeName = exeName;
	}

	public void setAdapterID (int adapterID)
	{
		mAdapterID = adapterID;
	}

	/**
	 * Each flag setter from here on sets or clears only its own bit and leaves the other option
	 * bits as they are.
	 */
	public void setIsDeletable (boolean d)
	{
		if (d)
			mMaskOptions |= DELETABLE_MASK;
		else
			mMaskOptions &= ~DELETABLE_MASK;
	}

	public void setIsAutoCreated (boolean cr)
	{
		if (cr)
			mMaskOptions |= AUTO_CREATED_MASK;
		else
			mMaskOptions &= ~AUTO_CREATED_MASK;
	}

	public void setIsReportable (boolean rep)
	{
		if (rep)
			mMaskOptions |= REPORTABLE_MASK;
		else
			mMaskOptions &= ~REPORTABLE_MASK;
	}

	public void setIsRunnableOnAgentOnly (boolean agent)
	{
		if (agent)
			mMaskOptions |= MUST_RUN_ON_AGENT_MASK;
		else
			mMaskOptions &= ~MUST_RUN_ON_AGENT_MASK;
	}

	public void setIsUserClass (boolean userClass)
	{
		if (userClass)
			mMaskOptions |= USERDEFINEDCLASS_MASK;
		else
			mMaskOptions &= ~USERDEFINEDCLASS_MASK;
	}

	public void setIsCreatable (boolean cr)
	{
		if (cr)
			mMaskOptions |= CREATABLE_MASK;
		else
			mMaskOptions &= ~CREATABLE_MASK;
	}

	public void setIsDisplayable (boolean display)
	{
		if (display)
			mMaskOptions |= DISPLAY_MASK;
		else
			mMaskOptions &= ~DISPLAY_MASK;
	}

	public void setIsSchedulable (boolean on)
	{
		if (on)
			mMaskOptions |= SCHEDULABLE_MASK;
		else
			mMaskOptions &= ~SCHEDULABLE_MASK;
	}

	public void setIsOneInstancePerParent (boolean on)
	{
		if (on)
			mMaskOptions |= ONE_INSTANCE_PER_PARENT_MASK;
		else
			mMaskOptions &= ~ONE_INSTANCE_PER_PARENT_MASK;
	}
	

	public void setIsStatic (boolean on)
	{
		if (on)
			mMaskOptions |= IS_STATIC_MASK;
		else
			mMaskOptions &= ~IS_STATIC_MASK;
	}

	public void setIsNewFrameWork (boolean on)
	{
		if (on)
			mMaskOptions |= IS_NEW_FRAME_WORK_MASK;
		else
			mMaskOptions &= ~IS_NEW_FRAME_WORK_MASK;
	}

	public void setHasCustomizedGUI (boolean on)
	{
		if (on)
			mMaskOptions |= HAS_CUSTOMIZED_GUI;
		else
			mMaskOptions &= ~HAS_CUSTOMIZED_GUI;
	}

	public void setHasMoreInfo (boolean on)
	{
		if (on)
			mMaskOptions |= HAS_MORE_INFO;
		else
			mMaskOptions &= ~HAS_MORE_INFO;
	}

	public void setGroupResourcePool (boolean on)
	{
		if (on)
			mMaskOptions |= IS_GROUP_RESOURCE_POOL;
		else
			mMaskOptions &= ~IS_GROUP_RESOURCE_POOL;
	}

	public void setIndexMon (boolean on)
	{
		if (on)
			mMaskOptions |= IS_INDEX_MON;
		else
			mMaskOptions &= ~IS_INDEX_MON;
    }

	public void setAutoDiscovery (boolean on)
	{
		if (on)
			mMaskOptions |= IS_AUTO_ENABLED;
		else
			mMaskOptions &= ~IS_AUTO_ENABLED;
	}

	public void setSNMPEnabled (boolean on)
	{
		if (on)
			mMaskOptions |= IS_SNMP_ENABLED;
		else
			mMaskOptions &= ~IS_SNMP_ENABLED;
	}

	public void setAutoSyncEnabled (boolean on)
	{
		if (on)
			mMaskOptions |= IS_AUTOSYNC_FRAMEWORK;
		else
			mMaskOptions &= ~IS_AUTOSYNC_FRAMEWORK;
	}

	public void setIsAdapterFramework (boolean on)
	{
		if (on)
			mMaskOptions |= IS_ADAPTER_FRAMEWORK;
		else
			mMaskOptions &= ~IS_ADAPTER_FRAMEWORK;
	}


	public void setIsMF4Framework (boolean on)
	{
		if (on)
			mMaskOptions |= IS_MF4_FRAMEWORK;
		else
			mMaskOptions &= ~IS_MF4_FRAMEWORK;
	}

	public void setIsCreateIcon (boolean on)
	{
		if (on)
			mMaskOptions |= IS_CREATEICON;
		else
			mMaskOptions &= ~IS_CREATEICON;
	}

	public void setSupportDemandPoll (boolean on)
	{
	    if (on)
	        mMaskOptions |= SUPPORT_DEMAND_POLL;
	    else
	        mMaskOptions &= ~SUPPORT_DEMAND_POLL;
	}

	public void setHasArrayAttr (boolean on)
	{
	    if (on)
	       mMaskOptions |= HAS_ARRAY_ATTR;
        else
           mMaskOptions &= ~HAS_ARRAY_ATTR;
	}

	
	/*
	 * Set the monitor version
	 * 
	 * @param ver the monitor version
	 */
	public void setMonitorVersion (String ver)
	{
		mMonitorVersion = ver;
	}

	/**
	 * set CDM class name
	 * 
	 * @param cdmClassName
	 *            the name of CDM Class
	 */
	public void setCDMClassName (String cdmClassName)
	{
		mCDMClassName = cdmClassName;
	}

	/**
	 * set the Help context id
	 * 
	 * @param helpContextId
	 *            the Help context id of this MO Type
	 */
	public void setHelpContextId (String helpContextId)
	{
		mHelpContextId = helpContextId;
	}

	public String toString()
    {
       return mDisplayName;
    }
	
	/**
         * get the Monitor Framework version of the instrumentation
         * 
         * @return The monitor framework version (4, 2 or 1)
         */
	public int getMonitorFrameworkVersion()
	{
	  // MF4 is tested first, so it wins when the new-framework bit is also set: options 0x801000
	  // give 4, 0x1000 alone gives 2, and neither bit gives 1.
	  if(isMF4FrameWorkBasedMonitor())
	  {
	     return IMonitorFrameworkConstants.FRAMEWORK_VERSION_4;
	  }
	  if(isNewFrameWork())
	  {
	    return IMonitorFrameworkConstants.FRAMEWORK_VERSION_2;
	  }
	  else 
	  {
	     return IMonitorFrameworkConstants.FRAMEWORK_VERSION_1;
	    }
	  }	
}
