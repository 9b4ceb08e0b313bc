package com.zaldetra.truesight.api.dto.im;

import java.io.Serializable;

public class AttributeMeta implements Serializable, Comparable, ReferencedObject {
	
	private static final long serialVersionUID = 1L;
	
	static String mClassName = "AttributeMeta";
    /**
     * Attribute id. equals and hashCode compare only this value, and setAttrId rebuilds mKey from
     * it.
     */
    int mAttrId = 0;
    /**
     * Starts as a key for id 0 to match the default mAttrId. The no-argument constructor leaves it
     * that way until setAttrId runs.
     */
    AttributeKey mKey = new AttributeKey(0);
    
    AttributeMetaType mType = AttributeMetaType.UNKNOWN;
    AttributeMetaType mAttrRefType = AttributeMetaType.UNKNOWN;      
    
    /**
     * Owning type id. setMOType replaces it and mMOTypeKey together, so assigning either field
     * alone leaves the pair out of step.
     */
    int mMoTypeId = 0;
    MOTypeKey mMOTypeKey = new MOTypeKey(0);
    
    int mUsrAttrId = 0;         
    StorageType mStorageType = StorageType.UNKNOWN;          
    /**
     * Decides which key class the default value has to be an instance of; see setDisplayType and
     * getDefaultValueKey.
     */
    DisplayType mDisplayType = DisplayType.UNKNOWN;            
    String mDisplayName = "";
    String mColumnName = "";          
    /**
     * Compared exactly and case-sensitively by both adjusted display type methods. It must not be
     * null, because they call equals on it.
     */
    String mUniqueName = "";          
    String mTableName = "";            
    int mUnitId = 0;
    String mCustomField1 = "";          
    String mCustomField2 = "";          
    String mCustomField3 = "";          
    String mCustomField4 = "";          
    String mCustomField5 = "";          
    String mComputation = "";           
    String mAttrVersion = "";
    String mAttrHelpContextId = "";
    /**
     * Stored trimmed by setUnitName. hasUnits treats an empty value or "None" as having no unit.
     */
    String mUnitName = "";
    /**
     * May stay null until getDefaultValueKey or setDisplayType fills it with a key instance of the
     * display type.
     */
    Object mDefaultValue = null;
    int mStringLength = 0;          
    float mUpperLimit = 0.0F;          
    float mLowerLimit = 0.0F;          
    /**
     * 0 means unset, and getScaleFactor then reports 1000.
     */
    int mScaleFactor = 0;            
    int mDisplaySeqNo = 0;
    String mEnumList = "";          
    /**
     * A flag set separate from mMaskOptions. Only IS_KPI_MASK and IS_RESPONSETIME_ATTRIBUTE_MASK
     * are read from or written to it.
     */
    private int mBitField = 0;          
    /**
     * Id of the referenced type. getMOReferenceTypeKey wraps it in a new key on each call.
     */
    int mMOReferenceType = 0;           
    
    //Attribute to store MIB mapping
    AttrMibVarMapMeta mAttMibVarMapMeta = null;
    
    /**
     * Main flag set. Each *_MASK constant below names one bit of it (two bits for
     * INCREASE_DIRECTION_DEFAULT_MASK), tested with & and a > 0 check.
     */
    int mMaskOptions = 0;           
    /**
     * -1 until setColumnOrdinality assigns a position.
     */
    int mColumnOrdinality = -1;
    
    /**
     * Unique names that the adjusted display type methods map to DisplayType.SRCIP and
     * DisplayType.TARGETIP.
     */
    public static final String SRCIP_NAME = "SRCIP";
    public static final String TARGETIP_NAME = "TARGETIP";
    
    /**
     * Bits of mMaskOptions. Every one, including the combined direction mask, stays below
     * 0x80000000, so each is positive and the > 0 test in the getters works for all of them.
     */
    public static final int REPORTABLE_REFERENCE_MASK = 0x0001;          
    public static final int UNUSED1 = 0x0002;   
    public static final int REQUIRED_ON_CREATE_MASK = 0x0004;          
    public static final int MODIFIABLE_MASK = 0x0008;          
    public static final int QUERY_MASK = 0x0010; // Querable flag          
    public static final int AUTO_CREATED_MASK = 0x0020; // Auto Generated Flag
    public static final int UNUSED2 = 0x0040;        
    public static final int FORCED_KEY_MASK = 0x0080; // Force Key        
    public static final int DEFAULT_DISPNAME_MASK = 0x0100; // Default Display Name        
    public static final int DISPLAYABLE_MASK = 0x0200; // Displayable        
    public static final int INPUT_ON_CREATE_MASK = 0x0400; // Input on creation
    public static final int LOWER_LIMIT_MASK = 0x0800; // Has a lower limit value
    public static final int UPPER_LIMIT_MASK = 0x1000; // Has a upper limit value
    public static final int PRIMARY_KEY             = 0x002000;  
    public static final int ARRAY_MASK = 0x004000; // Attribute is Array
    public static final int DEFAULT_VALUE_MASK = 0x008000; // Default Value Set
    public static final int INPUT_PARM_MASK         = 0x010000;
    public static final int INSTANCE_NAME_MASK = 0x020000; // identifies attribute as being a instance name attribute.
    public static final int USE_NORMAL_DISTRIBUTION_MASK = 0x0040000;// use normal distribution
    public static final int IS_AVAILABILTY_ATTRIBUTE_MASK = 0x80000;
    public static final int IS_DEFAULT_STATS_MASK = 0x100000; // stats flag
    public static final int HAS_ATTRIBUTE_CHOICE_MASK = 0x200000;
    public static final int IS_KEY_MASK = 0x400000;
    public static final int IS_USER_PARAM_MASK = 0x800000;
    /**
     * Bits 24 and 25 together: 0x1000000 | 0x2000000 = 0x3000000, built by twoPower during class
     * initialization. isIncreaseDirection accepts either bit, while setIsIncreaseDiretion sets or
     * clears both.
     */
    public static final int INCREASE_DIRECTION_DEFAULT_MASK = twoPower(24) | twoPower(25);
    /**
     * Bit 26, distinct from ARRAY_MASK (bit 14), so isArrayAttr and isArray report different
     * flags.
     */
    public static final int IS_ARRAY_ATTR_MASK = 0x4000000;
    public static final int IS_DYNMIC_ATTRIBUTE_MASK = 0x08000000;
    public static final int IS_AUTODISCOVERABLE_MASK = 0x10000000;
    public static final int IS_TRANSIENT_MASK = 0x20000000;

	/**
	 * Masks for mBitField, not mMaskOptions. Their values equal REPORTABLE_REFERENCE_MASK and
	 * UNUSED1, so applying them to the other field reads an unrelated flag.
	 */
	public static final int IS_KPI_MASK = 0x01;
	public static final int IS_RESPONSETIME_ATTRIBUTE_MASK = 0x02;
    
    
    public static final String CI_TOKEN_ID_ATTR = "CI_TOKEN_ID";
    public static final String CI_ID_ATTR = "CI_ID";
    public static final String CI_ALIAS_ATTR = "CI_ALIAS";
    public static final String CI_META_UNIQUE_ALIAS = "META_UNIQUE_ALIAS";
    public static final String TENANT_ID_ATTR   = "TENANT_ID";
    
    public static final int CI_TOKEN_ID_USR_ATTR_ID = 980;
    public static final int CI_ID_USR_ATTR_ID   = 981 ;
    public static final int CI_ALIAS_USR_ATTR_ID   = 982 ;
    public static final int TENANT_ID_USR_ATTR_ID   = 468 ;
    
    public static final int META_PARENT_TOKENID_ATTR_ID = 983;
    public static final int META_PARENT_FQDN_ATTR_ID    = 984;
    public static final int META_TOKEN_ID_ATTR_ID   = 985;
    public static final int META_FQDN_ATTR_ID   = 985;
    public static final int META_ENTITY_TYPE_ATTR_ID = 986;
	public static final int CI_META_UNIQUE_ALIAS_USR_ATTR_ID = 987;
    
    public static final String META_PARENT_TOKEN_ID_ATTR    = "MetaParentTokenID";
    public static final String META_PARENT_FQDN_ATTR        = "MetaParentFQDN";
    public static final String META_TOKEN_ID_ATTR               = "MetaTokenID";
    public static final String META_FQDN_ATTR               = "MetaFQDN";
    public static final String META_ENTITY_TYPE_ATTR = "MetaEntityType";
    
    
    public static final String BPPM_RLS_ATTR    = "BPPM_RLS";
    public static final String BPPM_WLS_ATTR    = "BPPM_WLS";
    public static final String CMDB_RLS_ATTR    = "CMDB_RLS";
    public static final String CMDB_WLS_ATTR    = "CMDB_WLS";
    
    /**
     * Sets the id and builds its key, the same pairing that setAttrId keeps. Every other field
     * keeps its default.
     */
    public AttributeMeta(int attrId)
    {
        mAttrId = attrId;
        mKey = new AttributeKey(mAttrId);
    }
    
    /**
     * Leaves id 0 with a key for 0. Fields are then filled through the setters.
     */
    public AttributeMeta()
    {
    }
    
    /**
     * Copies every field one by one. Reference fields such as the keys, the default value and the
     * MIB mapping object end up pointing to the same objects as the source, so changing one of
     * those objects through either instance shows in both. A null argument throws
     * NullPointerException.
     */
    public AttributeMeta(AttributeMeta copy)
    {
    	mAttMibVarMapMeta = copy.mAttMibVarMapMeta;
    	mAttrId = copy.mAttrId;
    	mKey = copy.mKey;
    	mMoTypeId = copy.mMoTypeId;
    	mMOTypeKey = copy.mMOTypeKey;
    	mAttrRefType = copy.mAttrRefType;
    	mBitField = copy.mBitField;
    	mColumnName = copy.mColumnName;
     	mColumnOrdinality = copy.mColumnOrdinality;
        mComputation = copy.mComputation;
        mCustomField1 = copy.mCustomField1;
        mCustomField2 = copy.mCustomField2;
        mCustomField3 = copy.mCustomField3;
    	mCustomField4 = copy.mCustomField4;
    	mCustomField5 = copy.mCustomField5;
        mDefaultValue = copy.mDefaultValue;
    	mDisplayName = copy.mDisplayName;
    	mDisplaySeqNo = copy.mDisplaySeqNo;
    	mDisplayType = copy.mDisplayType;
        mEnumList = copy.mEnumList;
    	mLowerLimit = copy.mLowerLimit;
    	mMaskOptions = copy.mMaskOptions;
    	mMOReferenceType = copy.mMOReferenceType;
    	mScaleFactor = copy.mScaleFactor;
    	mStorageType = copy.mStorageType;
        mStringLength = copy.mStringLength;
        mTableName = copy.mTableName;
    	mType = copy.mType;
    	mUniqueName = copy.mUniqueName;
    	mUnitId = copy.mUnitId;
    	mUnitName = copy.mUnitName;
    	mUpperLimit = copy.mUpperLimit;
    	mUsrAttrId = copy.mUsrAttrId;
		mAttrVersion = copy.mAttrVersion;
		mAttrHelpContextId = copy.mAttrHelpContextId;
        
    }
    
    @Override
    public int compareTo(Object o) 
    {         	
         // A non-AttributeMeta argument throws ClassCastException here. A null argument passes the
         // cast and then throws NullPointerException on the next line.
         AttributeMeta attr = (AttributeMeta) o;
        
         // Orders by the raw display name, not the trimmed getDisplayName, and ignores the id that
         // equals uses. Two entries with the same name but different ids therefore compare as 0
         // while not being equal.
         return mDisplayName.compareTo(attr.mDisplayName);
    }
        
    @Override
    public boolean equals(Object o)
    {
         // instanceof is false for null, so equals(null) returns false.
         if (!(o instanceof AttributeMeta))
            return false;
        
         AttributeMeta a = (AttributeMeta) o;
      
         // Only ids matter here: entries that differ in name or any other field but share an id
         // are equal, which matches hashCode.
         if (a.mAttrId == mAttrId)
            return true;
             
         return false;
    }
    
    public int getAttrId()
    {
        return mAttrId;
    }
    
    public AttributeMetaType getType()
    {
        return mType;
    }
    
    public int getScaleFactor()
    {
         // For example, an unset value (0) returns 1000, and after setScaleFactor(10) the method
         // returns 10. Any non-zero value, negatives included, is returned as stored.
         if (mScaleFactor == 0)
         {
              return 1000;                        // default is 1 K
         }
              
         return mScaleFactor;        
    }
    
    public  AttributeMetaType getAttrReferenceType()
    {
        return mAttrRefType;
    }
    
    @Override
    public Key getKey()
    {
        return mKey;
    }
    
    public int getMOTypeId()
    {
        return mMoTypeId;
    }
    
    public MOTypeKey getMOTypeKey()
    {
        return mMOTypeKey;
    }
    
    public StorageType getStorageType()
    {
        return mStorageType;
    }
        
    public String getColumnName()
    {
        return mColumnName;
    }
        
    public String getUniqueName()
    {
        return mUniqueName;
    }                    
        
    public String getTableName()
    {
        return mTableName;
    }
        
    public int getBitField()
    {
        return mBitField;
    }
        
    /**
     * Can return null. getDefaultValueKey fills the value lazily instead.
     */
    public Object  getDefaultValue()
    {
        return mDefaultValue;
    }
    
    /**
     * On the first call with a null default, asks the display type for a new key instance and
     * stores it, so later calls and getDefaultValue return that same object. An exception from
     * newKeyInstance propagates and leaves the default null.
     */
    public Object getDefaultValueKey()
        throws Exception
    {
        if (mDefaultValue == null)
            mDefaultValue = this.mDisplayType.newKeyInstance();
        
        return mDefaultValue;
    }
    
    public int getUserAttrId()
    {
        return mUsrAttrId;
    }
    
    public DisplayType getDisplayType()
    {       
        
        return mDisplayType;
    }
    
    /**
     * Exact, case-sensitive matches on the unique name override the stored display type. For
     * example, "STSPOLLTIMEOUT" yields DisplayType.STSPOLLTIMEOUT whatever was set, while
     * "stspolltimeout" falls through to mDisplayType.
     */
    public DisplayType getAdjustedDisplayType()
    {
    	if (mUniqueName.equals("CFGPOLLPERIOD"))
    		return DisplayType.CFGPOLLPERIOD;
        else if (mUniqueName.equals("CFGPOLLTIMEOUT"))
        	return DisplayType.CFGPOLLTIMEOUT;
        else if (mUniqueName.equals("STSPOLLPERIOD"))
        	return DisplayType.STSPOLLPERIOD;
        else if (mUniqueName.equals("STSPOLLTIMEOUT"))
        	return DisplayType.STSPOLLTIMEOUT;
        else if (mUniqueName.equals("FAST_POLL_PERIOD"))
        	return DisplayType.FAST_POLL_PERIOD;
        
    	else if (mUniqueName.equals(SRCIP_NAME))
        	return DisplayType.SRCIP;
    	else if (mUniqueName.equals(TARGETIP_NAME))
        	return DisplayType.TARGETIP;
        else
            return mDisplayType;
    }
    
    /**
     * Repeats the name-to-type mapping of getAdjustedDisplayType. A name added to one list but not
     * the other makes the two methods disagree.
     */
    public DisplayTypeInfo getAdjustedDisplayTypeInfo()
    {
    	DisplayType dt = mDisplayType;
		if (mUniqueName.equals("CFGPOLLPERIOD")) {
    		dt = DisplayType.CFGPOLLPERIOD;
    	} else if (mUniqueName.equals("CFGPOLLTIMEOUT")) {
    		dt = DisplayType.CFGPOLLTIMEOUT;
    	} else if (mUniqueName.equals("STSPOLLPERIOD")) {
    		dt = DisplayType.STSPOLLPERIOD;
    	} else if (mUniqueName.equals("STSPOLLTIMEOUT")) {
    		dt = DisplayType.STSPOLLTIMEOUT;
    	} else if (mUniqueName.equals("FAST_POLL_PERIOD")) {
    		dt = DisplayType.FAST_POLL_PERIOD;
    	} else if (mUniqueName.equals(SRCIP_NAME)) {
    		dt = DisplayType.SRCIP;
    	} else if (mUniqueName.equals(TARGETIP_NAME)) {
    		dt = DisplayType.TARGETIP;
    	}
    	
    	// Pairs the chosen type with a fresh key built from the reference type id.
    	return new DisplayTypeInfo(dt, getMOReferenceTypeKey());
    }
    
        

        public boolean isReference(){
            // Asks the stored display type, not the adjusted one.
            return mDisplayType.isReference();
        }
        
        public String getDisplayName()
        {
            // Trimmed on every read. The stored value, used by compareTo and toString, keeps its
            // spaces.
            return mDisplayName.trim();
        }
        
        public int getUnitId()
        {
            return mUnitId;
        }
        
        public String getUnitName()
        {
            return mUnitName;
        }
        
        public boolean hasUnits()
        {
            // The check is case-sensitive, so "none" counts as a unit. Because setUnitName trims,
            // a name given as " None " is stored as "None" and reports no units.
            if ((mUnitName.length() == 0) || (mUnitName.equals("None")))
                return false;
            
            return true;
        }
        
        public int getStringLength()
        {
            return mStringLength;
        }
        
        public int getMOReferenceTypeId()
        {
            return mMOReferenceType;
        }
        
        /**
         * Builds a new key on every call from the id stored by setMOReferenceType.
         */
        public MOTypeKey getMOReferenceTypeKey()
        {
            return new MOTypeKey(mMOReferenceType);
        }
        
        public int getMaskOptions()
        {
            return mMaskOptions;
        }
        
        /**
         * The float is boxed to Float and returned whether or not LOWER_LIMIT_MASK is set. That
         * flag is read separately through getHasLowerLimit or isLowerLimitBound.
         */
        public Number getLowerLimit()
        {
            return mLowerLimit;
        }
        
        public Number getUpperLimit()
        {
            return mUpperLimit;
        }
        
        public int getDisplaySeqNo()
        {
            return mDisplaySeqNo;
        }
    
        public boolean getIsArray(){
            return ((mMaskOptions & AttributeMeta.ARRAY_MASK) > 0);
        }
        
        public boolean getIsRequiredOnCreation()
        {
    	    return ((mMaskOptions & AttributeMeta.REQUIRED_ON_CREATE_MASK) > 0); 
        }
    
        public boolean getIsModifiable()
        {
            return ( (mMaskOptions & AttributeMeta.MODIFIABLE_MASK) > 0 );
        }
        
        public boolean getIsQueryable()
        {
        	return ( (mMaskOptions & AttributeMeta.QUERY_MASK) > 0);
        }
    
        public boolean getIsAutoGenerated()
        {
   	        return ( (mMaskOptions & AttributeMeta.AUTO_CREATED_MASK) > 0);
        }
        public boolean getIsForcedKey()
        {
    	    return ( (mMaskOptions & AttributeMeta.FORCED_KEY_MASK) > 0);
        }
        
        public boolean getIsDefaultDisplayName()
        {
            return (( mMaskOptions & AttributeMeta.DEFAULT_DISPNAME_MASK) > 0);
        }
        public boolean getIsDisplayable()
        {
    	    return (( mMaskOptions & AttributeMeta.DISPLAYABLE_MASK) > 0);
        }
           
        public boolean getIsInputOnCreation(){
    	    return (( mMaskOptions & AttributeMeta.INPUT_ON_CREATE_MASK) > 0);
        }
        
        public boolean getHasLowerLimit()
        {
            return(( mMaskOptions & AttributeMeta.LOWER_LIMIT_MASK) > 0);    
        }
        
        public boolean getHasUpperLimit()
        {
            return(( mMaskOptions & AttributeMeta.UPPER_LIMIT_MASK) > 0);
        }
        
        public boolean getIsAvailabiltyAttribute(){
        	return ((mMaskOptions & IS_AVAILABILTY_ATTRIBUTE_MASK) > 0);
        }
        
        public boolean getIsTransient(){
        	return ((mMaskOptions & IS_TRANSIENT_MASK) > 0);
        }
        
        public String getCustomField1()
        {
            return mCustomField1;
        }
        
        public String getCustomField2()
        {
    	    return mCustomField2;
        }
    
        public String getCustomField3()
        {
    	    return mCustomField3;
        }
            
        public String getCustomField4()
        {
    	    return mCustomField4;
        }
        
        public String getCustomField5()
        {
    	    return mCustomField5;
        }
        
        /**
         * The index is zero-based: 0 reads mCustomField1 and 4 reads mCustomField5. Any other
         * index throws IllegalStateException.
         */
        public String getCustomField(int index) {
        	switch(index) {
        	case 0:
        		return getCustomField1();
        	case 1:
        		return getCustomField2();
        	case 2:
        		return getCustomField3();
        	case 3:
        		return getCustomField4();
        	case 4:
        		return getCustomField5();
        	}
        	throw new IllegalStateException("invalid index " + index);
        }
                
        public String getComputation()
        {
            return mComputation;
        }

        public String getAttrVersion()
		{
			return mAttrVersion;
		}

		public String getAttrHelpContextId()
		{
			return mAttrHelpContextId;
		}

        public void setCustomField1(String CustomField)
        {
            this.mCustomField1 = CustomField;
        }
    
        public void setCustomField2(String CustomField)
        {
            this.mCustomField2 = CustomField;
        }
            
        public void setCustomField3(String CustomField)
        {
            this.mCustomField3 = CustomField;
        }
    
        public void setCustomField4(String CustomField)
        {
            this.mCustomField4 = CustomField;
        }
            
        public void setCustomField5(String CustomField)
        {
            this.mCustomField5 = CustomField;
        }
                
        /**
         * Uses the same zero-based mapping as getCustomField(int). For example, setCustomField(2,
         * v) stores v in mCustomField3, and index 5 throws IllegalStateException.
         */
        public void setCustomField(int index, String value) {
        	switch(index) {
        	case 0:
        		setCustomField1(value);
        		break;
        	case 1:
        		setCustomField2(value);
        		break;
        	case 2:
        		setCustomField3(value);
        		break;
        	case 3:
        		setCustomField4(value);
        		break;
        	case 4:
        		setCustomField5(value);
        		break;
        	default:
        		throw new IllegalStateException("invalid index " + index);
        	}
        }
        
        public void setComputation(String Computation)
        {
            this.mComputation = Computation;
        }

        public void setAttrVersion(String attrVersion)
		{
			this.mAttrVersion = attrVersion;
		}

		public void setAttrHelpContextId(String attrHelpContextId)
		{
			this.mAttrHelpContextId = attrHelpContextId;
		}

        public String getEnumList()
        {
            return mEnumList;
        }
    
        public void setEnumList(String EnumList)
        {
            this.mEnumList = EnumList;
        }
                
        public int getColumnOrdinality()
        {
            return mColumnOrdinality;
        }
    
        public void setColumnOrdinality(int columnOrdinality)
        {
            this.mColumnOrdinality = columnOrdinality;
        }
                
        public boolean getIsDynamicInputAttribute(){
            return((mMaskOptions & IS_DYNMIC_ATTRIBUTE_MASK) > 0);
        }

    	public boolean isAutoDiscoverable(){
    		return((mMaskOptions & IS_AUTODISCOVERABLE_MASK) > 0);
    	}
    	
        public boolean isDefaultValueSet(){
            return (( mMaskOptions & DEFAULT_VALUE_MASK) > 0); 
        }
        
        public boolean isArray(){
            return (( mMaskOptions & ARRAY_MASK) > 0);
        }  
        
        public boolean isRequiredOnCreation(){
    	    return ((mMaskOptions & REQUIRED_ON_CREATE_MASK) > 0); 
        }
        
        public boolean isReportableReference(){
    	    return ((mMaskOptions & REPORTABLE_REFERENCE_MASK) > 0);
        }
      
        public boolean isModifiable()
        {
            return ( (mMaskOptions & MODIFIABLE_MASK) > 0 );
        }
        
        public boolean isQueryable()
        {
    	    return ( (mMaskOptions & QUERY_MASK) > 0);
        }
        
        public boolean isAutoGenerated()
        {
   	        return ( (mMaskOptions & AUTO_CREATED_MASK) > 0);
        }
    
        public boolean isForcedKey()
        {
    	    return ( (mMaskOptions & FORCED_KEY_MASK) > 0);
        }
        
       
        public boolean isDefaultDisplayName()
        {
            return (( mMaskOptions & DEFAULT_DISPNAME_MASK) > 0);
        }
        
        
        public boolean  isInstanceName()
        {
            return ((mMaskOptions & INSTANCE_NAME_MASK) > 0);
        }
    
        public boolean useNormalDistribution() {
		    return (( mMaskOptions & USE_NORMAL_DISTRIBUTION_MASK) > 0);
        }
    
        public boolean isDefaultStats() {
    	    return (( mMaskOptions & IS_DEFAULT_STATS_MASK) > 0);
        }
        
        public boolean isAvailabiltyAttribute(){
        	return((mMaskOptions & IS_AVAILABILTY_ATTRIBUTE_MASK)>0);
        }
    
        /**
         * Reads mBitField rather than mMaskOptions, as isKPI does.
         */
        public boolean isResponseTimeAttribute(){
  	 	    return (( mBitField & IS_RESPONSETIME_ATTRIBUTE_MASK) > 0);
        }
    
        public boolean isKPI(){
  	 	    return (( mBitField & IS_KPI_MASK) > 0);
        }
    
        public boolean isDynamicInputAttribute(){
  	 	    return (( mMaskOptions & IS_DYNMIC_ATTRIBUTE_MASK) > 0);
        }
        
        public boolean hasAttributeChoice(){
    		return ((mMaskOptions & HAS_ATTRIBUTE_CHOICE_MASK) > 0);
    	}
        
        public void setAttrMibVarMapMeta(AttrMibVarMapMeta obj)
    	{
    		mAttMibVarMapMeta = obj;
    	}

    	public AttrMibVarMapMeta getAttrMibVarMapMeta()
    	{        
    		return mAttMibVarMapMeta;
    	}
          
        public boolean isKey(){
    		return ((mMaskOptions & IS_KEY_MASK) > 0);
    	}
    	
    	public boolean isUserParam() {
    		return (mMaskOptions & IS_USER_PARAM_MASK) > 0;
    	}
    	
        /**
         * True if either of the two direction bits is set. For example, a mask holding only
         * 0x1000000 still counts.
         */
        public boolean isIncreaseDirection()
        {
            return (mMaskOptions & INCREASE_DIRECTION_DEFAULT_MASK) > 0;
        }
        
        /**
         * Tests bit 26, unlike isArray, which tests ARRAY_MASK.
         */
        public boolean isArrayAttr() {
        	return ((mMaskOptions & IS_ARRAY_ATTR_MASK) > 0);
        }
    
        public boolean isDisplayable()
        {
    	    return (( mMaskOptions & DISPLAYABLE_MASK) > 0);        
        }
    
        public boolean isInputOnCreation(){
    	    return (( mMaskOptions & INPUT_ON_CREATE_MASK) > 0);
        }

        public boolean isInputAttribute(){
    	    return (( mMaskOptions & INPUT_PARM_MASK) > 0);
        }
    
        public boolean isLowerLimitBound()
        {
            return(( mMaskOptions & LOWER_LIMIT_MASK) > 0);    
        }
    
        public boolean isUpperLimitBound()
        {
            return(( mMaskOptions & UPPER_LIMIT_MASK) > 0);
        }
    
        public boolean isTransient()
        {
        	return(( mMaskOptions & IS_TRANSIENT_MASK) > 0);
        }
        
        /**
         * Built from the attribute id alone, which is all that equals compares. For example, id 5
         * gives 31 + 5 = 36.
         */
        @Override
        public int hashCode() {
    	    int hash = 1;
            
    	    hash = hash * 31 + mAttrId;   	
    	    
    	    return hash;
        }
        
        //------------------------ SET methods ---------------------------
        
        public void setAttrId(int id)
        {
            // The key is rebuilt right after the id so that getKey stays in step with it.
            // Assigning mAttrId alone would leave mKey describing the old id.
            mAttrId = id;
            mKey = new AttributeKey(mAttrId);
        }
        
        /**
         * Replaces the type id and its key together, as setAttrId does for the attribute id.
         */
        public void setMOType(int moTypeId)
        {
            mMoTypeId = moTypeId;
            mMOTypeKey = new MOTypeKey(mMoTypeId);
        }
        
        public void setStorageType(StorageType t)
        {
            mStorageType = t;
        }
            
        /**
         * Keeps the default value usable with the new type. A default that is already an instance
         * of the type's key class is kept. Anything else, null included, since isInstance(null) is
         * false, is replaced with a new key instance. If creating that instance throws, the trace
         * is printed and the old default stays.
         */
        public void setDisplayType(DisplayType t)
        {
            mDisplayType = t;
            
            Class cls = null;
            
            try
            {
                cls = t.getKeyClass();
            }
            catch (Exception e)
            {
                e.printStackTrace();                
            }
            
            if (cls.isInstance(mDefaultValue) == false)
            {
                try
                {
                    mDefaultValue = mDisplayType.newKeyInstance();
                }
                catch (Exception e)
                {
                	e.printStackTrace();
                }
            }
        }
                
        public void setDisplayName(String disp)
        {
            this.mDisplayName = disp;
        }        
        
            
        public void setUniqueName(String name)
        {
            this.mUniqueName = name;
        }                    
            
        public void setColumnName(String name)
        {
            this.mColumnName = name;
        }
            
        public void setTableName(String table)
        {
            this.mTableName = table;
        }
            
        public void setBitField(int bitField)
        {
            this.mBitField = bitField;
        }
            
        public void setUnitId(int unitId)
        {
            this.mUnitId = unitId;
        }
        
        public void setUnitName(String unitName)
        {
        	// Trims before storing, so hasUnits sees "None" even when padded. A null argument
        	// throws NullPointerException.
        	this.mUnitName = unitName.trim();
        }
        
        public void setStringLength(int l)
        {
            this.mStringLength = l;
        }        
        
        public void setUserAttrId(int no)
        {
            this.mUsrAttrId = no;
        }
        
        /**
         * Stores the object as given. It is not checked against the display type's key class, and
         * DEFAULT_VALUE_MASK is not set.
         */
        public void setDefaultValueKey(Object av)
        {
            mDefaultValue = av;
        }
        
        public void setDefaultValueKey(String val)
            throws Exception                
        {        
        }
        
        public void setMOReferenceType(int moTypeId)
        {
            mMOReferenceType = moTypeId;
        }
        
        /**
         * Replaces every flag at once, including bits that have no setter of their own such as
         * PRIMARY_KEY and INPUT_PARM_MASK.
         */
        public void setMaskOptions(int mask)
        {
            mMaskOptions = mask;
        }
        
        /**
         * Stores the value only. UPPER_LIMIT_MASK is changed separately through
         * setIsUpperLimitBound.
         */
        public void setUpperLimit(float ul)
        {
            mUpperLimit = ul;
        }
        
        public void setLowerLimit(float ll)
        {
            mLowerLimit = ll;
        }
      
        public void setType(AttributeMetaType type)
        {
            mType = type;
        }        
        
        /**
         * Passing 0 brings back the 1000 that getScaleFactor reports for an unset value.
         */
        public void setScaleFactor(int scale)
        {
            this.mScaleFactor = scale;
        }        
              
        public void setAttrReferenceType(AttributeMetaType type)
        {
            this.mAttrRefType  = type;
        }        
                
        /**
         * Each setIs* method ORs its mask in when on is true and otherwise clears it with & ~mask,
         * leaving every other bit unchanged. For example, a mask of 0x0028 after
         * setIsAutoGenerated(false) becomes 0x0028 & ~0x0020 = 0x0008.
         */
        public void setIsAutoGenerated(boolean on)
        {
     	    if (on) {
                mMaskOptions |= AUTO_CREATED_MASK;
                return;
             }
     	    mMaskOptions &= (~AUTO_CREATED_MASK);	
        }   
    
        /**
         * Writes mBitField rather than mMaskOptions, as setIsResponseTimeAttribute does.
         */
        public void setIsKPI(boolean on)
        {
    	    if (on){
       		    mBitField |= IS_KPI_MASK;
    		    return;
    		}
    	    mBitField &= (~IS_KPI_MASK);
        }   
    
        public void setIsResponseTimeAttribute(boolean on)
        {
    	    if (on){
        		mBitField |= IS_RESPONSETIME_ATTRIBUTE_MASK;
    		    return;
    	    }
        	mBitField &= (~IS_RESPONSETIME_ATTRIBUTE_MASK);
        }   
    
        public void setIsQueryable(boolean on)
        {
    	    if (on) {
    		    mMaskOptions |= QUERY_MASK;
    		    return;
    	    }
    	    mMaskOptions &= (~QUERY_MASK);	
        }
        
        public void setIsModifiable(boolean on)
        {
    	    if (on) {
    		    mMaskOptions |=MODIFIABLE_MASK;
    		    return;
    		}
            mMaskOptions &= (~MODIFIABLE_MASK);
        }
        
        public void setIsReportableReference(boolean on)
        {
            if (on)
            {
                mMaskOptions |= REPORTABLE_REFERENCE_MASK;
                return;
            }
            mMaskOptions &= (~REPORTABLE_REFERENCE_MASK);
        }
        
        public void setIsRequiredOnCreation(boolean on)
        {
            if (on)
            {
                mMaskOptions |= REQUIRED_ON_CREATE_MASK;
                return;
            }
            
            mMaskOptions &= (~REQUIRED_ON_CREATE_MASK);
        }
    
        public void setIsArray(boolean on)
        {
            if (on)
            {
                mMaskOptions |= ARRAY_MASK;
                return;
            }
            mMaskOptions &= (~ARRAY_MASK);
        }  
    
        /**
         * Only flips the bit. It does not touch mDefaultValue, and storing a default value does
         * not flip the bit either.
         */
        public void setIsDefaultValueSet(boolean on)
        {
            if (on)
            {
                mMaskOptions |= DEFAULT_VALUE_MASK;
                return;
            }
            mMaskOptions &= (~DEFAULT_VALUE_MASK);
        }
             
        public void setIsInstanceName(boolean on)
        {
    	    if (on)
    	    {
    		    mMaskOptions |= INSTANCE_NAME_MASK;
    		    return;
    	    }
    	    mMaskOptions &= (~INSTANCE_NAME_MASK);
        }
        
        public void setUseNormalDistribution(boolean on)
        {
    	    if (on)
    	    {
    		    mMaskOptions |= USE_NORMAL_DISTRIBUTION_MASK;
    		    return;
    	    }
    	    mMaskOptions &= (~USE_NORMAL_DISTRIBUTION_MASK);
        }
         
        public void setIsDefaultStats(boolean on)
        {
    	    if (on) {
    		    mMaskOptions |= IS_DEFAULT_STATS_MASK;
    		    return;
    	    }
    	    mMaskOptions &= (~IS_DEFAULT_STATS_MASK);
        }
      
        public void setIsForcedKey(boolean on)
        {
    	    if (on)
    	    {
		        mMaskOptions |= FORCED_KEY_MASK;
    		    return;
    		}
    	    mMaskOptions &= (~FORCED_KEY_MASK);
        }
    
        public void setIsDefaultDisplayName(boolean on)
        {
            if (on)
            {
                mMaskOptions |= DEFAULT_DISPNAME_MASK;
            }
            else
            {
                mMaskOptions &= (~DEFAULT_DISPNAME_MASK);
            }
        }
    
        public void setIsDisplayable(boolean on)
        {
    	    if (on)
    	    {
    		    mMaskOptions |= DISPLAYABLE_MASK;
    		    return;
    	    }
    	    mMaskOptions &= (~DISPLAYABLE_MASK);
        }
             
        public void setIsTransient(boolean on)
        {
        	if (on)
        	{
        		mMaskOptions |= IS_TRANSIENT_MASK;
        		return;
        	}
        	mMaskOptions &= (~IS_TRANSIENT_MASK);
        }
        
        public void setIsInputOnCreation(boolean on)
        {
    	    if (on)
    	    {
    		    mMaskOptions |= INPUT_ON_CREATE_MASK;
    		    return;
    	    }
    	    mMaskOptions &= (~INPUT_ON_CREATE_MASK);
        }
    
        public void setIsLowerLimitBound(boolean on)
        {
    	    if (on) {
    		    mMaskOptions |= LOWER_LIMIT_MASK;
    		    return;
    	    }
    	    mMaskOptions &= (~LOWER_LIMIT_MASK);
        }
        
        public void setIsUpperLimitBound(boolean on)
        {
    	    if (on) {
    		    mMaskOptions |= UPPER_LIMIT_MASK;
    		    return;
    		}
    	    mMaskOptions &= (~UPPER_LIMIT_MASK);
        }
        
        public void setIsAvailabilityAttribute(boolean on){
        	if (on) {
    		    mMaskOptions |= IS_AVAILABILTY_ATTRIBUTE_MASK;
    		    return;
    	    }
    	    mMaskOptions &= ~IS_AVAILABILTY_ATTRIBUTE_MASK;
        }
        
        public void setDisplaySeqNo(int no)
        {
            mDisplaySeqNo = no;
        }
        
        public void setHasAttributeChoice(boolean on)
    	{
    		if (on)
    		{
    			mMaskOptions |= HAS_ATTRIBUTE_CHOICE_MASK;
    			return;
    		}
    		mMaskOptions &= (~HAS_ATTRIBUTE_CHOICE_MASK);
    	}
        
        public void setIsKey(boolean on){
    		if (on){
    			mMaskOptions |= IS_KEY_MASK;
    			return;
    		}
    		mMaskOptions &= (~IS_KEY_MASK);
    	}
    	
    	public void setIsUserParam(boolean on) {
    		if (on)
    		{
    			mMaskOptions |= IS_USER_PARAM_MASK;
    			return;
    		}
    		mMaskOptions &= (~IS_USER_PARAM_MASK);
    	}    	
    	
    	/**
    	 * Sets or clears both direction bits together: on gives mask | 0x3000000, and off removes
    	 * both even if only one was set.
    	 */
    	public void setIsIncreaseDiretion(boolean on)
    	{
    		if (on)
    		{
    			mMaskOptions |= INCREASE_DIRECTION_DEFAULT_MASK; 
    			return;
    		}
    		
    		mMaskOptions &= (~INCREASE_DIRECTION_DEFAULT_MASK); 
    	}
    	
    	public void setIsArrayAttr(boolean on) {
    		if (on) {
    			mMaskOptions |= IS_ARRAY_ATTR_MASK;
    			return;
    		}
    		mMaskOptions &= ~IS_ARRAY_ATTR_MASK;
    	}
        
        public void setIsDynamicInputAttr(boolean on)
    	{
    		if (on)
    		{
    			mMaskOptions |= IS_DYNMIC_ATTRIBUTE_MASK ;
    			return;
    		}
    		
    		mMaskOptions &= (~IS_DYNMIC_ATTRIBUTE_MASK);
    	}
        
    	public void setIsAutoDiscoverable(boolean on){
    		if (on){
    			mMaskOptions |= IS_AUTODISCOVERABLE_MASK;
    			return;
    		}
    		mMaskOptions &= (~IS_AUTODISCOVERABLE_MASK);
    	}
        
        @Override
        public String toString()
        {           
            // Returns the untrimmed display name, unlike getDisplayName.
            return mDisplayName;
        }
        
        /**
         * Returns a new array holding all of a followed by all of b. The elements are the same
         * objects, not copies. For example, lengths 2 and 3 give a length of 5, with b's first
         * element at index 2. Either argument being null throws NullPointerException.
         */
        public static AttributeMeta [] combine(AttributeMeta [] a, AttributeMeta [] b)
        {
            AttributeMeta [] c = new AttributeMeta[a.length + b.length];
            
            System.arraycopy(a, 0, c, 0, a.length);                 
            System.arraycopy(b, 0, c, a.length, b.length);
            
            return c;
        }
        
        /**
         * Rebuilds a mask from the attribute's flag checks, one bit per check. Bits without a
         * check here, such as PRIMARY_KEY, INPUT_PARM_MASK, USE_NORMAL_DISTRIBUTION_MASK, UNUSED1
         * and UNUSED2, come out cleared, and the mBitField flags are not included.
         */
        public static int generateMaskOption(AttributeMeta attr)
    	{
    		int mask = 0x0000;
    		
    		if (attr.isReportableReference())
    			mask |= REPORTABLE_REFERENCE_MASK;
    		
    		if (attr.isRequiredOnCreation())
    			mask |= REQUIRED_ON_CREATE_MASK;
    		
    		if (attr.isModifiable())
    			mask |= MODIFIABLE_MASK;
    		
    		if (attr.isQueryable())
    			mask |= QUERY_MASK;
    		
    		if (attr.isAutoGenerated())
    			mask |= AUTO_CREATED_MASK;
    		
    		if (attr.isForcedKey())
    			mask |= FORCED_KEY_MASK;
    		
    		if (attr.isDefaultDisplayName())
    			mask |= DEFAULT_DISPNAME_MASK;
    		
    		if (attr.isDisplayable())
    			mask |= DISPLAYABLE_MASK;
    		
    		if (attr.isInputOnCreation())
    			mask |= INPUT_ON_CREATE_MASK; 
    		
    		if (attr.isLowerLimitBound())
    			mask |= LOWER_LIMIT_MASK; 
    		
    		if (attr.isUpperLimitBound())
    			mask |= UPPER_LIMIT_MASK; 
    		
    		if (attr.isArray())
    			mask |= ARRAY_MASK; 
    		
    		if (attr.isDefaultValueSet())
    			mask |= DEFAULT_VALUE_MASK; 
    		
    		if (attr.isInstanceName())
    			mask |= INSTANCE_NAME_MASK;
    		
    		if (attr.isAvailabiltyAttribute())
    			mask |= IS_AVAILABILTY_ATTRIBUTE_MASK;
    		
    		if (attr.isDefaultStats())
    			mask |= IS_DEFAULT_STATS_MASK;
    		
    		if (attr.hasAttributeChoice())
    			mask |= HAS_ATTRIBUTE_CHOICE_MASK;
    		
    		if (attr.isKey())
    			mask |= IS_KEY_MASK;
    		
    		if (attr.isUserParam())
    			mask |= IS_USER_PARAM_MASK;
    		
    		// The direction check passes on either bit but writes both, so an input holding only
    		// 0x1000000 comes back as 0x3000000.
    		if (attr.isIncreaseDirection())
    			mask |= INCREASE_DIRECTION_DEFAULT_MASK;
    		
    		if (attr.isArrayAttr())
    			mask |= IS_ARRAY_ATTR_MASK;
    		
    		if (attr.isDynamicInputAttribute())
				mask |= IS_DYNMIC_ATTRIBUTE_MASK;
    		if(attr.isAutoDiscoverable())
    			mask |= IS_AUTODISCOVERABLE_MASK;
    		if(attr.isTransient())
    			mask |= IS_TRANSIENT_MASK;
    		
    		return mask;
    	}

        /**
         * Multiplies 1 by 2 no times. For example, 24 gives 16777216 (0x1000000), and a negative
         * argument gives 0. Results wrap past 30: 31 gives Integer.MIN_VALUE, and 32 or more gives
         * 0.
         */
        private static int twoPower(int no){
            if(no < 0)
                return 0;
            int val = 1;
            for(int i=0; i< no; i++)
                val *=2;
            
            return val;
        }    
}
