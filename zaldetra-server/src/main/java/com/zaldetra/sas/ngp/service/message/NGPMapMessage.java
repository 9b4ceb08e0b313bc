package com.zaldetra.sas.ngp.service.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Message carrying named values of mixed types in a HashMap.
 */
public class NGPMapMessage extends NGPMessage
{
    private static final long serialVersionUID = 0x0000000000000001L;

    /**
     * Serializing the message needs every value to be Serializable. The setters ensure this, but
     * the Map constructor accepts any value.
     */
    protected HashMap<String, Object> mValues;

    public static NGPMapMessage replyTo(NGPMessage aRequest, String aType)
    {
    	NGPMapMessage reply = new NGPMapMessage();
        addressReply(aRequest, reply);
        reply.mType = aType;
        return reply;
    }

    public NGPMapMessage()
    {
        mValues = new HashMap<String, Object>();
    }

    /**
     * Copies the entries only. Header fields keep their defaults, and a null map throws
     * NullPointerException.
     */
    public NGPMapMessage(Map<String, Object> aMap)
    {
        mValues = new HashMap<String, Object>(aMap);
    }

    /**
     * Copies headers through the base constructor plus a shallow copy of the values. A null source
     * gives an empty message with default headers.
     */
    public NGPMapMessage(NGPMapMessage m)
    {
        super(m);
        mValues = new HashMap<String, Object>();
        if (m != null && m.mValues != null)
        {
            mValues.putAll(m.mValues);
        }        
    }

    /**
     * Live key view: removing a name here removes its value.
     */
    public Set<String> getMapNames()
    {
        return mValues.keySet();
    }

    public boolean itemExists(String aKey)
    {
        return mValues.containsKey(aKey);
    }

    /**
     * The primitive getters throw NullPointerException for a missing key and ClassCastException
     * for a value stored under another type.
     */
    public boolean getBoolean(String aKey)
    {
        return (Boolean)mValues.get(aKey);
    }

    public void setBoolean(String aKey, boolean aValue)
    {
        mValues.put(aKey, aValue);
    }

    public byte[] getBytes(String aKey)
    {
        return (byte[]) mValues.get(aKey);
    }

    public void setBytes(String aKey, byte[] aValue)
    {
        mValues.put(aKey, aValue);
    }

    public float getFloat(String aKey)
    {
        return (Float) mValues.get(aKey);
    }

    public void setFloat(String aKey, float aValue)
    {
        mValues.put(aKey, aValue);
    }

    public double getDouble(String aKey)
    {
        return (Double) mValues.get(aKey);
    }

    public void setDouble(String aKey, double aValue)
    {
        mValues.put(aKey, aValue);
    }

    public int getInt(String aKey)
    {
        return (Integer) mValues.get(aKey);
    }

    public void setInt(String aKey, int aValue)
    {
        mValues.put(aKey, aValue);
    }

    public long getLong(String aKey)
    {
        return (Long) mValues.get(aKey);
    }

    public void setLong(String aKey, long aValue)
    {
        mValues.put(aKey, aValue);
    }

    public String getString(String aKey)
    {
        return (String) mValues.get(aKey);
    }

    public void setString(String aKey, String aValue)
    {
        mValues.put(aKey, aValue);
    }

    /**
     * Gets the Java object value with the given name.
     *
     * This method can be used to return, in objectified format, an object in the Map message.
     *
     * @param aKey the name of the Java object
     * @return the Java object value set into the map, or null
     */
    public Object getObject(String aKey)
    {
        return mValues.get(aKey);
    }
    /**
     * Sets a Java object value with the given name.
     *
     * This method can be used to set, in objectified format, an object in the Map message.
     *
     * @param aKey the name of the Java object
     * @param aValue the Java object value to set in the Map message
     */
    public void setObject(String aKey, Serializable aValue)
    {
        mValues.put(aKey, aValue);
    }

    /**
     * Keys are sorted so the output order does not depend on hash order.
     */
    protected void toStringFields(StringBuilder sb)
    {
        super.toStringFields(sb);

        List<String> keyL = new ArrayList<String>(mValues.keySet());
        Collections.sort(keyL);
        StringBuilder valueB = new StringBuilder();
        for (String key : keyL)
        {
            if (valueB.length() != 0)
                valueB.append(",");
            Object value = mValues.get(key);
            valueB.append(key + '=' + value);
        }
        sb.append(", Values=").append(valueB.toString());
    }
}
