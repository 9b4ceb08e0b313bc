/*
 * Identifies a managed object by a type ID and an instance ID, with text forms for display and
 * encoding and parsers back from text. Equality and hashing use both IDs, while ordering uses the
 * text form.
 */
package com.zaldetra.truesight.api.dto.im;

import java.io.Serializable;
import java.util.StringTokenizer;

public class MOKey implements Key, Serializable, Comparable 
{
    private static final long serialVersionUID = 1L;

    /**
     * ROOT and ZERO both hold (0, 0) and so are equal. NULL (-1, -1) is the only value isNull
     * reports.
     */
    public static final MOKey ROOT = new MOKey(0, 0);
    public static final MOKey NULL = new MOKey(-1, -1);
    public static final MOKey ZERO = new MOKey(0, 0);

    protected int mMOTypeId = 0;
    protected int mMOInstId = 0;

    /**
     * Starts at NULL's values, (-1, -1).
     */
    MOKey() {
        mMOTypeId = NULL.mMOTypeId;
        mMOInstId = NULL.mMOInstId;
    }

    /**
     * Splits on '+' and space, so it reads both "12 5" and "12+5" as (12, 5) and ignores extra
     * tokens. An instance ID below 1 gives NULL, as does any parse failure, such as "Null" or a
     * missing token.
     */
    public static MOKey valueOf(String string) {
        try {
            StringTokenizer st = new StringTokenizer(string, "+ ");
            int typeId = Integer.parseInt(st.nextToken());
            int instId = Integer.parseInt(st.nextToken());

            if (instId < 1) {
                return NULL;
            }
            return new MOKey(typeId, instId);
        } catch (Exception ignored) {
            return NULL;
        }
    }

    /**
     * Splits on whitespace only and lets parse errors propagate, so "12+5" throws instead of
     * returning NULL.
     */
    public static Key parseKey(String string) throws Exception {
        StringTokenizer st = new StringTokenizer(string);
        int typeId = Integer.parseInt(st.nextToken());
        int instId = Integer.parseInt(st.nextToken());

        if (instId < 1) {
            return NULL;
        }
        return new MOKey(typeId, instId);
    }

    public MOKey(int type, int inst) {
        mMOTypeId = type;
        mMOInstId = inst;
    }

    /**
     * Creates an instance of this object which is based on the <code>key</code> parameter.
     * 
     * @param key
     *            the key.
     */
    public MOKey(MOKey key) {
        mMOTypeId = key.mMOTypeId;
        mMOInstId = key.mMOInstId;
    }

    @Override
    public int compareTo(Object o) {
        // Text order, not numeric: "10 1" sorts before "9 1".
        return toString().compareTo(o.toString());
    }

    @Override
    public boolean isNull() {
        return equals(NULL);
    }

    public MOTypeKey getMOTypeKey() {
        return new MOTypeKey(mMOTypeId);
    }

    public int getMOTypeId() {
        return mMOTypeId;
    }

    public Integer getMOInstKey() {
        return mMOInstId;
    }

    public int getMOInstId() {
        return mMOInstId;
    }

    @Override
    public int hashCode() {
        // For (3, 4): 1*31+3 = 34, then 34*31+4 = 1058.
        int hash = 1;
        hash = hash * 31 + mMOTypeId;
        hash = hash * 31 + mMOInstId;
        return hash;
    }

    @Override
    public String toString() {
        if (equals(NULL)) {
            return "Null";
        } else {
            return mMOTypeId + " " + mMOInstId;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MOKey)) {
            return false;
        }
        MOKey otherKey = (MOKey) other;
        return mMOInstId == otherKey.mMOInstId && mMOTypeId == otherKey.mMOTypeId;
    }

    public String getEncodedString() {
        if (equals(NULL)) {
            return "Null";
        } else {
            return mMOTypeId + "+" + mMOInstId;
        }
    }
}
