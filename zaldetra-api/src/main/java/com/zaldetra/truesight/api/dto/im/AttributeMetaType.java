/*
 * Models a small fixed set of attribute categories as shared instances indexed by an int id, with
 * parallel arrays giving the instances and their display names. Lookups by id or by display name
 * scan allTypes and throw a checked Exception when nothing matches. Equality treats
 * CONTROL_OR_STATS as matching either CONTROL or STATS, and hashCode folds those three into one
 * value to stay consistent with it.
 */
package com.zaldetra.truesight.api.dto.im;

import java.io.Serializable;

public class AttributeMetaType implements Serializable, Comparable
{
    private static final long serialVersionUID = 1L;

    static String mClassName = "AttributeMetaType";

    // Enum ids...
    public static final int UNKNOWN_ID               = 0;
    public static final int ANY_ID                   = 1;
    public static final int CONFIG_ID                = 2;
    public static final int CONTROL_ID               = 3;
    public static final int STATS_ID                 = 4;
    public static final int CONTROL_OR_STATS_ID      = 5;

    public static final AttributeMetaType UNKNOWN               = new AttributeMetaType(UNKNOWN_ID);
    public static final AttributeMetaType ANY                   = new AttributeMetaType(ANY_ID);
    public static final AttributeMetaType CONFIG                = new AttributeMetaType(CONFIG_ID);
    public static final AttributeMetaType CONTROL               = new AttributeMetaType(CONTROL_ID);
    public static final AttributeMetaType STATS                 = new AttributeMetaType(STATS_ID);
    public static final AttributeMetaType CONTROL_OR_STATS      = new AttributeMetaType(CONTROL_OR_STATS_ID);

    /**
     * The array position of each entry equals its id, and names uses the same positions, so
     * allTypes[3] is CONTROL and names[3] is "Control".
     */
    public static final AttributeMetaType[] allTypes =
        {
            UNKNOWN,
            ANY,
            CONFIG,
            CONTROL,
            STATS,
            CONTROL_OR_STATS,
        };

    public static final String[] names =
        {
            "Unknown",
            "Any",
            "Config",
            "Control",
            "Stats",
            "Control or Stats",
        };

    protected int id = 0;

    public AttributeMetaType(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    public String toString()
    {
        // The id indexes names directly, so only ids 0 through 5 produce a name; any other id
        // throws ArrayIndexOutOfBoundsException.
        return names[id];
    }

    public static AttributeMetaType[] loadAll()
        throws Exception
    {
        // Returns the shared static array itself, so a caller must not write into it.
        return allTypes;
    }

    public static AttributeMetaType load(
    int typeId)
        throws Exception
    {
        for (AttributeMetaType amt : allTypes)
        {
            if (amt.getId() == typeId)
            {
                return amt;
            }
        }

        throw new Exception("InvalId AttributeMetaType " +
                            typeId);
    }


    public static AttributeMetaType load(String typeName)
        throws Exception
    {
        for (AttributeMetaType amt : allTypes)
        {
            // Matching uses the display names from names, not the constant identifiers: "control
            // or stats" finds CONTROL_OR_STATS, but "CONTROL_OR_STATS" matches nothing and leads
            // to the exception.
            if (amt.toString().equalsIgnoreCase(typeName))
            {
                return amt;
            }
        }

        throw new Exception("InvalId AttributeMetaType " +
                            typeName);
    }


    public int compareTo(Object o)
    {
        // Ordering is by id alone, and a null or foreign argument throws IllegalArgumentException.
        if (!(o instanceof AttributeMetaType))
        {
            throw new IllegalArgumentException("Mismatching " +
                                               "Objects");
        }
        AttributeMetaType s = (AttributeMetaType) o;

        if (id < s.id)
        {
            return -1;
        }

        if (id > s.id)
        {
            return +1;
        }

        return 0;
    }


    public boolean equals(
    Object o)
    {
        if (o instanceof AttributeMetaType)
        {
            AttributeMetaType s = (AttributeMetaType) o;

            if (s.id == id)
            {
                return true;
            }

            // CONTROL_OR_STATS acts as a wildcard on either side, so
            // CONTROL.equals(CONTROL_OR_STATS) and CONTROL_OR_STATS.equals(STATS) are true while
            // CONTROL.equals(STATS) is false. ANY gets no such treatment, so ANY.equals(CONFIG) is
            // false.
            if (s.id == CONTROL_OR_STATS_ID)
            {
                return ((id == CONTROL_ID) ||
                        (id == STATS_ID));
            }

            if (id == CONTROL_OR_STATS_ID)
            {
                return ((s.id == CONTROL_ID) ||
                        (s.id == STATS_ID));
            }
        }

        return false;
    }


    /**
     * CONTROL, STATS and CONTROL_OR_STATS compare equal, so they share one hash value.
     */
    public int hashCode()
    {
        if ((id == CONTROL_ID) ||
            (id == STATS_ID) ||
            (id == CONTROL_OR_STATS_ID))
        {
            return CONTROL_ID;
        }

        // Every other id hashes to itself; for example, CONFIG gives 2.
        return id;
    }
}
