package com.zaldetra.truesight.api.dto.im;

import com.zaldetra.truesight.api.util.im.MOFloat;
import com.zaldetra.truesight.api.util.im.MOInteger;

import java.io.Serializable;

/** A value class representing the storage type of a value. <br>
*/
public class StorageType implements Serializable, Comparable
{
    private static final long serialVersionUID = 1L;
    static final int UNKNOWN_ID = 0;
    static final int INTEGER_ID = 1;
    static final int FLOAT_ID = 2;
    static final int STRING_ID = 3;
    
    public static final StorageType UNKNOWN =new StorageType(UNKNOWN_ID,"Unknown");
    public static final StorageType INTEGER =new StorageType(INTEGER_ID,"Integer");
    public static final StorageType FLOAT=new StorageType(FLOAT_ID,"Float");
    public static final StorageType STRING=new StorageType(STRING_ID,"String");
    /**
     * Listed in id order, 0 to 3.
     */
    public static final StorageType [] allAttrs=new StorageType[]{UNKNOWN,INTEGER,FLOAT,STRING};

    public static Object valueOf(StorageType st, String strValue)throws Exception
    {
            switch(st.getId())
            {
                case INTEGER_ID:
                    // Null or blank text becomes a zero value for the numeric types. For STRING,
                    // null becomes "" and other text is trimmed. UNKNOWN falls to the default
                    // branch and throws, and a null st throws NullPointerException.
                    if(strValue == null || strValue.trim().length() == 0)
                        return new MOInteger(0);
                    return MOInteger.valueOf(strValue) ;
                case FLOAT_ID:
                    if(strValue == null || strValue.trim().length() == 0)
                        return new MOFloat(0.0f);
                    return MOFloat.valueOf(strValue);
                case STRING_ID:
                    if(strValue ==null)
                        return new String(""); 
                    return strValue.trim();
                default:
                    Exception e = new Exception("Invalid StorageType Id " + st.getId());
                    throw e;
            }
    }
    
    public static MOFloat valueOf(MOFloat f) throws Exception
    {
    	// Null becomes a new zero value; any other argument is returned as the same instance.
    	if(f == null)
    		return new MOFloat(0.0f);
    	return f;
    }
    public static MOInteger valueOf(MOInteger i) throws Exception
    {
    	if(i== null)
    		return new MOInteger(0);
    	return i;
    }
    
    public static String valueOf(String s) throws Exception
    {
    	if(s == null)
    		return "";
    	else
    		return s.trim();
    }

    protected int id=0;
    protected String name;

    /**
     * protected StorageType constructor 
     * 
     * @param id the storage type id
     * @param name the name of the storage type
     */
    protected StorageType(int id, String name)
    {
        this.id=id;
        this.name=name;
    }

    /**
     * gets all supported StorageTypes as an array. 
     */
    public static StorageType [] getAllStorageTypes()
    {
        // Returns the shared array itself, not a copy, so a caller writing into it changes what
        // every later caller sees.
        return allAttrs;
    }
    
    /**
     * gets the identity of this StorageType 
     */
    public int getId()
    {
        return id;
    }
    
    /**
     * creates the StorageType corresponding to its integer value 
     * 
     * @param id the storage type id
     * @throws Exception if the id is not a known storage type
     */
    public StorageType(int id) throws Exception
    {
        // Only ids 1 to 3 succeed. Id 0, the UNKNOWN id, throws like any other value, so UNKNOWN
        // cannot be made through this constructor.
        switch(id)
        {
            case INTEGER_ID:
                this.id=INTEGER.id;
                this.name=INTEGER.name;
                break;
            case FLOAT_ID:
                this.id=FLOAT.id;
                this.name=FLOAT.name;
                break;
            case STRING_ID:
                this.id=STRING.id;
                this.name=STRING.name;
                break;
            default:
                this.id=UNKNOWN.id;
                this.name=UNKNOWN.name;
                Exception e = new Exception("Invalid StorageType Id " + id);
                throw e;
        }
    }
    
    /*
     * (non-Javadoc) allows callers to compare two objects.
     *Objects are sorted by their Name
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
        StorageType attrType = (StorageType) o;
        // Sorted by name, case-sensitive, so the order is Float, Integer, String, Unknown, not id
        // order. Equality uses the id only.
        return name.compareTo(attrType.name);
    }

    /* 
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o)
    {
        if(o instanceof StorageType)
        {
            StorageType attrType=(StorageType)o;
            return attrType.id==this.id;
        }
        return false;
    }

    /* 
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        return id;
    }
    
    /* 
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return name;
    }
}
