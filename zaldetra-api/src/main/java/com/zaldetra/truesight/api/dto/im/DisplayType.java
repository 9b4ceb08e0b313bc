/*
 * Defines a fixed catalogue of display types, each made of an id, a name, a StorageType, a key
 * class and an optional referenced class. The types are exposed as constants and through the
 * allTypes array, indexed by id. A static block runs when the class loads: it checks that each
 * non-null slot's id equals its index, ends the JVM if one does not, and copies the non-null
 * entries into allValidTypes. Lookups go through load or loadType, and value conversion is passed
 * to DisplayStorageConverter. Reflective factories build key or referenced objects and arrays, and
 * instances are equal by id and ordered by name.
 */
package com.zaldetra.truesight.api.dto.im;

import com.zaldetra.truesight.api.util.im.DisplayStorageConverter;
import com.zaldetra.truesight.api.util.im.IPAddress;
import com.zaldetra.truesight.api.util.im.IPAddressRange;
import com.zaldetra.truesight.api.util.im.MOFloat;
import com.zaldetra.truesight.api.util.im.MOInteger;
import com.zaldetra.truesight.api.util.im.Percentage;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DisplayType implements Serializable, Comparable {
	
	private static final long serialVersionUID = 2l;
	
	//
	// Member Variables
	//
	
	protected int mId;
	protected String mName;
	protected StorageType mStorageType;
	/**
	 * Key class; the constructor leaves it null for UNKNOWN, and then newKeyInstance and
	 * newKeyInstanceArray return null.
	 */
	protected Class mClass;
	/**
	 * When null, getReferencedClass, newReferencedInstance and newReferencedArray fall back to the
	 * key class, and isReference returns false.
	 */
	protected Class mRefClass; // For ObjPtr types.
	
	//
	// Well-known constants for display type ids
	//
	
	public static final int UNKNOWN_ID  =          0;
	public static final int BOOLEAN_ID  =          1;
	public static final int UNSIGNED_INTEGER_ID  = 2;
	public static final int INTEGER_ID  =          3;
	public static final int UNSIGNED_FLOAT_ID  =   4;
	public static final int FLOAT_ID    =          5;
	public static final int STRING_ID   =          6;
	public static final int IPADDRESS_ID  =        7;
	public static final int DEVICENAME_ID   =      8;
	public static final int DATETIME_ID     =      9;
	public static final int MOREFERENCE_ID  =      10;
	public static final int PERCENTAGE_ID   =      11;
	public static final int URL_ID			=      12;
    public static final int PATHNAME_ID     =      13;
    public static final int EMAILADDRESS_ID =      14;
    public static final int TIMEOFDAY_ID	=	   15;
    private static final int MISSING_XXX_ID =      16;	    // no display type uses this id
    public static final int ATTRIBUTE_ID	=	   17;
    public static final int MOTYPE_ID  		=      18;
    /**
     * GROUP_ID has no built-in type: allTypes holds null at index 19, as it does at 16, so
     * load(19) returns null.
     */
    public static final int GROUP_ID  		=      19;
    public static final int MOREFERENCE_ANY_ID =   20;
    public static final int IPADDRESSRANGE_ID =    21;
    public static final int PASSWORD_ID = 		   22;
    public static final int INSTANCE_MACRO_ID =    23;
    public static final int ENUMERATED_ID =        24;
    public static final int FILTERPATTERN_ID =     25;
    public static final int FULLY_QUALIFIED_DNSIP_ID=  26;
    public static final int SRCIP_ID = 27;
    public static final int CFGPOLLPERIOD_ID = 28;
    public static final int CFGPOLLTIMEOUT_ID = 29;
    public static final int STSPOLLPERIOD_ID = 30;
    public static final int STSPOLLTIMEOUT_ID = 31;
    public static final int FAST_POLL_PERIOD_ID = 32;
    public static final int TARGETIP_ID = 33;
    public static final int DNSIP_ID = 34;
    public static final int AGGREGATEMONDEVICE_ID = 35;
    public static final int CONFIGDD_ID = 		   36;
    public static final int DESCRIPTION_ID = 	   37;
    /**
     * Equals the number of slots in allTypes (ids 0 to 37); load and loadType only accept ids
     * below it.
     */
    public static final int MAX_ID             =   38;
    
    
   
    //
    // Static display types for easy use
	//
	// e.g., DisplayType.UNSIGNED_INTEGER
	//
	
	public static final DisplayType UNKNOWN =  new DisplayType(UNKNOWN_ID, "Unknown", StorageType.UNKNOWN, null, null);
	/**
	 * These constants must stay declared above allTypes: static initializers run in text order, so
	 * a constant moved below the array would still be null when the array is filled, and the id
	 * check would skip its slot without complaint. BOOLEAN is stored as INTEGER but keyed by
	 * Boolean, which newKeyInstance handles as a special case.
	 */
	public static final DisplayType BOOLEAN =  new DisplayType(BOOLEAN_ID, "Boolean", StorageType.INTEGER, Boolean.class, null);
	public static final DisplayType UNSIGNED_INTEGER =  new DisplayType(UNSIGNED_INTEGER_ID, "Unsigned Integer", StorageType.INTEGER, MOInteger.class, null);
	public static final DisplayType INTEGER = new DisplayType(INTEGER_ID, "Integer", StorageType.INTEGER, MOInteger.class, null);
	public static final DisplayType UNSIGNED_FLOAT =  new DisplayType(UNSIGNED_FLOAT_ID, "Unsigned Float", StorageType.FLOAT, MOFloat.class, null);
	public static final DisplayType FLOAT   =  new DisplayType(FLOAT_ID, "Float", StorageType.FLOAT, MOFloat.class, null);
	public static final DisplayType STRING  =  new DisplayType(STRING_ID, "String", StorageType.STRING, String.class, null);
	public static final DisplayType IPADDRESS =   new DisplayType(IPADDRESS_ID, "IPAddress", StorageType.STRING, IPAddress.class, null);
	public static final DisplayType IPADDRESSRANGE =   new DisplayType(IPADDRESSRANGE_ID, "IPAddressRange", StorageType.STRING, IPAddressRange.class, null);

	public static final DisplayType DEVICENAME =   new DisplayType(DEVICENAME_ID,  "DeviceName", StorageType.STRING, String.class, null);
	/**
	 * Stored as an integer, but keyed by Date, so newKeyInstance gives a Date made by its
	 * no-argument constructor.
	 */
	public static final DisplayType DATETIME =   new DisplayType(DATETIME_ID,  "Date/Time", StorageType.INTEGER, Date.class, null);
	/**
	 * The typed reference is stored as an integer, while MOREFERENCE_ANY below is stored as a
	 * string; both use MOKey as the key and MO as the referenced class.
	 */
	public static final DisplayType MOREFERENCE  =   new DisplayType(MOREFERENCE_ID, "MO Ptr<typed>", StorageType.INTEGER, MOKey.class, MO.class);
	public static final DisplayType MOREFERENCE_ANY  =   new DisplayType(MOREFERENCE_ANY_ID, "MO Ptr<any>", StorageType.STRING, MOKey.class, MO.class);
    public static final DisplayType PERCENTAGE  =   new DisplayType(PERCENTAGE_ID, "Percentage", StorageType.INTEGER, Percentage.class, null);
    public static final DisplayType URL  =   new DisplayType(URL_ID,  "URL", StorageType.STRING, String.class, null);

	public static final DisplayType PATHNAME   =   new DisplayType(PATHNAME_ID,  "File PathName", StorageType.STRING, String.class, null);
	public static final DisplayType EMAILADDRESS	= 	new DisplayType(EMAILADDRESS_ID,  "Email Address", StorageType.STRING, String.class, null);
	public static final DisplayType TIMEOFDAY	= 	new DisplayType(TIMEOFDAY_ID,  "Time Of Day", StorageType.INTEGER, MOInteger.class, null);
	/**
	 * ATTRIBUTE, MOTYPE and the two MO reference types are the only constants given a referenced
	 * class, so only these four make isReference return true.
	 */
	public static final DisplayType ATTRIBUTE	    =  	new DisplayType(ATTRIBUTE_ID, "Attribute", StorageType.INTEGER, AttributeKey.class, AttributeMeta.class);
	public static final DisplayType MOTYPE	    =  	new DisplayType(MOTYPE_ID, "MO Type", StorageType.INTEGER, MOTypeKey.class, MOTypeMeta.class);
	public static final DisplayType PASSWORD	    =  	new DisplayType(PASSWORD_ID, "Password", StorageType.STRING, String.class, null);
	public static final DisplayType SRCIP	    =  	new DisplayType(SRCIP_ID, "SourceIP", StorageType.STRING, MOKey.class, null);
    public static final DisplayType CFGPOLLPERIOD = new DisplayType(CFGPOLLPERIOD_ID, "CFGPOLLPERIOD", StorageType.INTEGER, MOInteger.class, null);
    public static final DisplayType CFGPOLLTIMEOUT = new DisplayType(CFGPOLLTIMEOUT_ID, "CFGPOLLTIMEOUT", StorageType.INTEGER, MOInteger.class, null);
    public static final DisplayType STSPOLLPERIOD = new DisplayType(STSPOLLPERIOD_ID, "STSPOLLPERIOD", StorageType.INTEGER, MOInteger.class, null);
    public static final DisplayType STSPOLLTIMEOUT = new DisplayType(STSPOLLTIMEOUT_ID, "STSPOLLTIMEOUT", StorageType.INTEGER, MOInteger.class, null);
    public static final DisplayType FAST_POLL_PERIOD = new DisplayType(FAST_POLL_PERIOD_ID, "FAST_POLL_PERIOD", StorageType.INTEGER, MOInteger.class, null);
    public static final DisplayType TARGETIP =  new DisplayType(TARGETIP_ID, "TargetIP", StorageType.INTEGER, IPAddress.class, null);
    public static final DisplayType DNSIP =  new DisplayType(DNSIP_ID, "DnsIP", StorageType.STRING, String.class, null);
    public static final DisplayType FULLY_QUALIFIED_DNSIP = new DisplayType(FULLY_QUALIFIED_DNSIP_ID, "FullyQualifiedDnsIP", StorageType.STRING, String.class, null);
    public static final DisplayType AGGREGATEMONDEVICE = new DisplayType(AGGREGATEMONDEVICE_ID, "AGGREGATEMONDEVICE", StorageType.STRING, String.class, null);
	public static final DisplayType FILTERPATTERN   =   new DisplayType(FILTERPATTERN_ID,  "FilterPattern", StorageType.STRING, String.class, null);
	public static final DisplayType CONFIGDD=   new DisplayType(CONFIGDD_ID,  "ConfigDD", StorageType.STRING, String.class, null);
	public static final DisplayType DESCRIPTION=   new DisplayType(DESCRIPTION_ID,  "Description", StorageType.STRING, String.class, null);


	public static final DisplayType INSTANCEMACRO =   new DisplayType(INSTANCE_MACRO_ID,  "InstanceMacro", StorageType.STRING, String.class, null);
	public static final DisplayType ENUMERATED =   new DisplayType(ENUMERATED_ID,  "Enumerated", StorageType.STRING, String.class, null);

	// Array used to quickly load built-in display types, indexed by id
	private static final DisplayType[] allTypes = {
	     UNKNOWN,				       // 0
	     BOOLEAN,				       // 1
	     UNSIGNED_INTEGER,		 // 2
	     INTEGER,				       // 3
	     UNSIGNED_FLOAT,			 // 4
	     FLOAT, 					   // 5
	     STRING,					   // 6
	     IPADDRESS,               // 7
	     DEVICENAME,              // 8
	     DATETIME,                // 9
	     MOREFERENCE,             // 10
	     PERCENTAGE,              // 11
	     URL,                     // 12
	     PATHNAME,                // 13
       EMAILADDRESS,            // 14
       TIMEOFDAY,               // 15
       null,    // 16
       ATTRIBUTE,   // 17
       MOTYPE,    // 18
       null,      //19
       MOREFERENCE_ANY,      //20
       IPADDRESSRANGE,      //21
       PASSWORD,      //22
       INSTANCEMACRO,      //23
       ENUMERATED,      //24
       FILTERPATTERN,      //25
       FULLY_QUALIFIED_DNSIP,      //26
       SRCIP,
       CFGPOLLPERIOD,
       CFGPOLLTIMEOUT,
       STSPOLLPERIOD,
       STSPOLLTIMEOUT,
       FAST_POLL_PERIOD,
       TARGETIP,
       DNSIP,
       AGGREGATEMONDEVICE,
       CONFIGDD,
       DESCRIPTION
     };

	/**
	 * Filled once by the static block from allTypes with the null slots dropped, in id order: 38
	 * slots minus 2 nulls gives 36 entries.
	 */
	private static final DisplayType[] allValidTypes;
	
    // Store all non-null DisplayTypes
 
    static {
    	  List<DisplayType> list = new ArrayList<DisplayType>();
    	  for ( int i=0; i<allTypes.length; i++ ) {
    		  DisplayType dt = allTypes[i];
    		  if ( dt != null ) {
    			  // A slot whose constant carries a different id prints the message and ends the
    			  // process with status 1 during class initialization; for example, SRCIP (id 27)
    			  // placed at index 28 would fail here.
    			  if ( dt.mId != i ) { System.err.println("Assert Failed: Display type " + dt.toString() + " id " + dt.mId + " != " + i); System.exit( 1 ); }
    			  list.add( dt );
    		  }
    	  }
    	  // The zero-length argument lets toArray allocate an array of exactly the list's size and
    	  // runtime type.
    	  allValidTypes = list.toArray( new DisplayType[0] );
    }

      /**
       * Protected, so only this class, its package and subclasses can create types; a subclass
       * instance with a built-in id is equal to that built-in.
       */
      protected DisplayType(int id, String name, StorageType st, Class dtClass, Class refClass) {
         mId = id;
         mName = name;
         // UNKNOWN returns early, so its storage type, key class and referenced class all stay
         // null, whatever the arguments say.
         if (id == UNKNOWN_ID) {
            return; // aka Unknown.
         }
         mStorageType = st;
         // With no key class given, one comes from the storage type: INTEGER gives MOInteger,
         // FLOAT gives MOFloat and STRING gives String. Any other storage type leaves mClass null,
         // and a null st on this path throws NullPointerException.
         if ( dtClass != null ) {
            mClass = dtClass;
         }
         else if  (st.equals(StorageType.INTEGER) ) mClass = MOInteger.class;
         else if  (st.equals(StorageType.FLOAT) ) mClass = MOFloat.class;
         else if (st.equals(StorageType.STRING)) mClass = String.class;
         if (refClass != null) mRefClass = refClass;
      }

    /** Return all enums
     * Only works for built-in enums
     */
    public static DisplayType[] getAllDisplayTypes() throws Exception {
   	 // Returns the shared array itself, so a write into it changes what every later caller sees;
   	 // the null slots 16 and 19 are absent. Nothing in the body throws, despite the throws clause.
   	 return allValidTypes;
    }

    public int getId() {
      return mId;
    }

	public boolean isNumber() {
		// Only these five ids count as numbers; BOOLEAN, DATETIME, TIMEOFDAY and the poll-period
		// types are also stored as INTEGER but return false.
		return mId == INTEGER_ID ||
			   mId == UNSIGNED_INTEGER_ID ||
			   mId == FLOAT_ID ||
			   mId == UNSIGNED_FLOAT_ID ||
			   mId == PERCENTAGE_ID;
	}

	public StorageType getStorageType() {
		 return mStorageType;
	}

	public Object displayToStorage(Object displayValue) throws Exception {
		// Passes this type so the converter can choose a conversion for it; any exception it
		// raises propagates.
		return DisplayStorageConverter.displayToStorage(this, displayValue);
	}

	public Object storageToDisplay( Object storeValue) throws Exception {
		return DisplayStorageConverter.storageToDisplay(this, storeValue);
	}

public Class getKeyClass() throws Exception {
      return mClass;
}

public Class getReferencedClass() throws Exception {
   // Reference types answer with their referenced class, and all other types with their key class.
   if (mRefClass == null) return mClass;
   return mRefClass;
}

public Object newKeyInstance() throws Exception {
      if (mClass == null) return null;
      // Boolean has no no-argument constructor, so newInstance would fail; FALSE is returned as
      // its default value instead.
      if (mClass.equals( Class.forName("java.lang.Boolean"))) {
         return Boolean.FALSE;
      }
   // Calls the key class's no-argument constructor by reflection; a class without an accessible
   // one makes this throw.
   return mClass.newInstance();
   }

public Object newReferencedInstance() throws Exception {
      if (mRefClass == null) return newKeyInstance();
      if (mClass.equals( Class.forName("java.lang.Boolean"))) {
         return Boolean.FALSE;
      }
	// Builds the referenced class through its no-argument constructor, for example an
	// AttributeMeta for ATTRIBUTE or an MO for MOREFERENCE.
	return mRefClass.newInstance();
   }

public Object[] newKeyInstanceArray(int numEntries) throws Exception {
      if (mClass == null) return null;
      // Creates an array of the key class with every element null; a negative numEntries throws
      // NegativeArraySizeException.
      return (Object[]) Array.newInstance(mClass,numEntries);
   }

public Object[] newReferencedArray(int numEntries) throws Exception {
   // Without a referenced class, the key class is used, so the array type matches what
   // getReferencedClass reports.
   if (mRefClass == null) return newKeyInstanceArray(numEntries);
	return (Object[]) Array.newInstance(mRefClass,numEntries);
   }


boolean isReference() {
   if (mRefClass == null) return false;
   return true;
}

   /**
    * Reads the slot directly: ids 16 and 19 give null, and a negative id or one of 38 or more
    * throws ArrayIndexOutOfBoundsException.
    */
   public static DisplayType load(int dispId) throws Exception {
      return allTypes[dispId];
   }

   public int compareTo(Object o) {
      DisplayType dispType = (DisplayType) o;
      // Sorts by name, not by id, and the comparison is case-sensitive, so "IPAddress" comes
      // before "InstanceMacro" because 'P' is below 'n'. A non-DisplayType argument throws
      // ClassCastException.
      return mName.compareTo(dispType.mName);
   }
   
   // The same display type ID means / should always mean that the type is the same.
   public boolean equals(Object o) {
	   if ( o instanceof DisplayType ) {
		   DisplayType dispType = (DisplayType) o;
		   // Compares ids only, so names and classes play no part in equality.
		   return dispType.mId == this.mId;
	   }
	   else return false;
	   
   }

   public int hashCode() {
	   // Uses the id as the hash, which stays consistent with equals.
	   return mId;
   }

   public String toString() {
	   return mName;
   }

   public static DisplayType loadType(int dispId) {
       // Same lookup as load, with the same null slots and bounds, but declares no checked
       // exception.
       return allTypes[dispId];
   }

}
