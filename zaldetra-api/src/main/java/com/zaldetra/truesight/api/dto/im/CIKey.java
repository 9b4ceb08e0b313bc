/*
 * Identifies an item by a string identifier paired with a server id, with equality and hashing
 * over both fields. Ordering and toString both use the text form "serverId+identifier".
 */
package com.zaldetra.truesight.api.dto.im;

import java.io.Serializable;

public class CIKey
    implements Key, Comparable, Serializable
{
    private static final long serialVersionUID = 1L;

    private int ciServerId;
    private String ciMcUdid;
    
    private static final CIKey NULL = new CIKey("", -1);

    public CIKey(String mcUdid, int serverId)
    {
        setCiMcUdid(mcUdid);
        setCiServerId(serverId);
    }

    
    /**
     * A key counts as null only when both fields match NULL exactly: ("", -1) is null, while ("",
     * 5) and (null, -1) are not.
     */
    public boolean isNull()
    {
        return equals(NULL);
    }
    

    public String toString()
    {
        return ciServerId + "+" + ciMcUdid; 
    }


    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((ciMcUdid == null) ? 0 : ciMcUdid.hashCode());
        result = prime * result + ciServerId;
        return result;
    }


    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final CIKey other = (CIKey) obj;
        // A null identifier equals only another null identifier, matching hashCode, which uses 0
        // for it.
        if (ciMcUdid == null)
        {
            if (other.ciMcUdid != null)
                return false;
        }
        else if (!ciMcUdid.equals(other.ciMcUdid))
            return false;
        if (ciServerId != other.ciServerId)
            return false;
        return true;
    }


    public int compareTo(Object o)
    {
        // The comparison is on strings, not numbers, so server 10 ("10+x") sorts before server 9
        // ("9+x") because '1' precedes '9'. A null argument throws NullPointerException.
        return toString().compareTo(o.toString());
    }


    public String getCiMcUdid()
    {
        return ciMcUdid;
    }


    public void setCiMcUdid(String ciMcUdid)
    {
        this.ciMcUdid = ciMcUdid;
    }


    public int getCiServerId()
    {
        return ciServerId;
    }


    public void setCiServerId(int ciServerId)
    {
        this.ciServerId = ciServerId;
    }

    
}
