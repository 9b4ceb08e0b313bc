package com.zaldetra.truesight.api.dto.im;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * This class is used to uniquely identify the MO Type.
 */
public class MOTypeKey implements Key, Serializable , Comparable
{
    private static final long serialVersionUID = 1L;
    /**
     * NULL has id 0. isNull is true for any id below 1, but only id 0 equals NULL.
     */
    public static final MOTypeKey NULL = new MOTypeKey(0);
    Integer keyId = 0;

    public MOTypeKey() {
        keyId = NULL.keyId;
    }

    public MOTypeKey(int id) {
        keyId = id;
    }

    /**
     * A null Integer is stored as is and makes intValue, hashCode and toString throw.
     */
    public MOTypeKey(Integer id) {
        keyId = id;
    }
    
    @Override
	public int compareTo(Object o){
    	// Keys are compared numerically, so 9 sorts before 10.
    	if (o instanceof MOTypeKey) {
    		return Integer.compare(this.intValue(), ((MOTypeKey) o).intValue());
    	}
    	return this.toString().compareTo(o.toString());
	}

    /**
     * This method returns an array of MOTypeKey for array of MO Type Ids.
     * @param moTypeIDs unique Ids of an MO Type
     * @return An array of MOTypeKeys
     */
    public static MOTypeKey[] toMOTypeKeys(Integer [] moTypeIDs){
        // A null element in moTypeIDs produces a key holding null.
        MOTypeKey[] moTypeKeys = new MOTypeKey[moTypeIDs.length];

        for(int i = 0; i < moTypeIDs.length; i++){
            moTypeKeys[i] = new MOTypeKey(moTypeIDs[i]);
        }
        return moTypeKeys;
    }

    /**
     * Verifies if the MO Type Key Id has a valid value or not.
     * @return {@code true} if the MO Type Key Id has an invalid value, {@code false} otherwise
     */
    @Override
    public boolean isNull() {
        if (keyId < 1) {
            return true;
        }
        return false;
    }

    public int intValue() {
        return keyId;
    }

    /**
     * Finds MO Type Key for a string representation of a key
     * @param str unique Id of the MO Type
     * @return the MO Type Key
     * @throws Exception
     */
    public static MOTypeKey valueOf(String str) throws Exception {
        // Non-numeric input throws NumberFormatException.
        int newKey = Integer.parseInt(str);
        return new MOTypeKey(newKey);
    }
    
    @Override
    public int hashCode() {
        return keyId.hashCode();
    }
    
    @Override
    public String toString() {
    	return keyId.toString();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MOTypeKey)) {
            return false;
        }

        MOTypeKey otherKey = (MOTypeKey) other;
        // Keys are compared by unboxed int value, so equal ids match whether they came from int or
        // Integer.
        if (this.intValue() == otherKey.intValue()) {
            return true;
        }

        return false;
    }
    
    /**
     * Finds MO Type Key for a string representation of a key
     * @param str unique Id of the MO Type
     * @return the MO Type Key
     * @throws Exception
     */
    public static Key parseKey(String str) throws Exception {
        // Reads only the first whitespace-separated token, so "5 7" gives 5. An empty string
        // throws NoSuchElementException.
        StringTokenizer st = new StringTokenizer(str);
        int id = Integer.parseInt(st.nextToken());
        return new MOTypeKey(id);
    }
 
}
