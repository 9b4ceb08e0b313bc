/*
 * Wraps an int attribute id as a key whose equality, hash and natural order all follow that id.
 * Keys can be built from a parsed string through valueOf or parseKey, and toString gives the plain
 * decimal form back.
 */
package com.zaldetra.truesight.api.dto.im;

import java.io.Serializable;
import java.util.StringTokenizer;

public class AttributeKey implements Key, Serializable, Comparable
{
    private static final long serialVersionUID = 1L;
    static String mClassName = "AttributeKey";

    /**
     * The Null attribute
     */
    public static final AttributeKey NULL = new AttributeKey(0);

    private int mId = 0;

    /**
     * The package-private constructor copies the id of the NULL key, which is 0.
     */
    AttributeKey()
    {

        mId = NULL.mId;

    }


    public AttributeKey(int id)
    {
        mId = id;
    }


    public int compareTo(Object o)
    {

        if (o instanceof AttributeKey)
        {
            AttributeKey a = (AttributeKey) o;

            if(mId < a.mId)
            {
                return -1;
            }

            if (mId > a.mId)
            {
                return +1;
            }

            return 0;
        }

        // For non-AttributeKey arguments the decimal strings are compared, so key 5 against an
        // object printing "10" yields a positive result. A null argument throws
        // NullPointerException here.
        return toString().compareTo(o.toString());

    }


    /**
     * Any id below 1 counts as null, so negative ids such as -3 report true as well as the id 0 of
     * NULL.
     */
    public boolean isNull()
    {
        return (mId < 1);
    }


    public int intValue()
    {

        return mId;

    }

    public static AttributeKey valueOf(String str)
        throws Exception
    {

        int newKey = Integer.parseInt(str);

        return new AttributeKey(newKey);

    }

    public int hashCode()
    {
        return mId;
    }

    public String toString()
    {
        return Integer.toString(mId);
    }

    public boolean equals(Object other)
    {

        if (!(other instanceof AttributeKey))
        {
            return false;
        }
        AttributeKey ok = (AttributeKey) other;
        if(intValue() == ok.intValue())
        {
            return true;
        }

        return false;
    }
    
    
    public static Key parseKey(String str)
        throws Exception
    {
        // Only the first whitespace-separated token is read: "17 extra" gives key 17, while an
        // empty string makes nextToken throw NoSuchElementException.
        StringTokenizer st = new StringTokenizer(str);
        int attributeId = Integer.parseInt( st.nextToken() );
        return new AttributeKey(attributeId);
    }
}
