/*
 * Represents an endpoint of the messaging layer as a type plus a server ID and an agent ID. It is
 * built either by parsing a colon-separated spec such as "PA:12:5" or through the static
 * factories. Which numbers matter depends on the type: PA and IS specs carry both, JS, AC and TS
 * specs carry only a server ID, and a CA spec carries neither. equals and hashCode follow the same
 * per-type rule, so instances can key hash maps and sets, and toCmdLineString writes the
 * three-term form back out.
 */
package com.zaldetra.sas.ngp.service.message;

import java.io.Serializable;

public final class NGPDestination implements Serializable
{
    private static final long serialVersionUID = 0x0000000000000001L;
    /**
     * Server ID held until a constructor, factory or setServerID replaces it; the string
     * constructor keeps it when the keyword is not recognised.
     */
    public static final int SERVER_ID_UNKNOWN = 9999;

    /**
     * Each code equals the constant's ordinal, and toString gives the name that getByKeyword and
     * toCmdLineString use as the spec keyword.
     */
    public enum Type
    {
        UNKNOWN(0, "Unknown"),
        PA(1, "PA"),
        IS(2, "IS"),
        AC(3, "AC"),
        JS(4, "JS"),
        CA(5, "CA"),
        TS(6, "TS");

        private Integer mCode;
        private String mName;

        Type(Integer aId, String aName)
        {
            mCode = aId;
            mName = aName;
        }

        public int getCode()
        {
            return mCode;
        }

        public String toString()
        {
            return mName;
        }

        /**
         * Returns null for any code outside 0..6, e.g. getByCode(7).
         */
        public static Type getByCode(int aCode)
        {
            switch (aCode)
            {
                case 0:
                    return UNKNOWN;
                case 1:
                    return PA;
                case 2:
                    return IS;
                case 3:
                    return AC;
                case 4:
                    return JS;
                case 5:
                    return CA;
                case 6:
                    return TS;
                default:
                    return null;
            }
        }

        /**
         * Matches exact, case-sensitive names; "Unknown" is not checked, so it and any other text
         * give null, and a null argument throws NullPointerException.
         */
        public static Type getByKeyword(String aKeyword)
        {
            if (aKeyword.equals(PA.mName))
                return PA;
            if (aKeyword.equals(IS.mName))
                return IS;
            if (aKeyword.equals(JS.mName))
                return JS;
            if (aKeyword.equals(AC.mName))
                return AC;
            if (aKeyword.equals(CA.mName))
                return CA;
            if (aKeyword.equals(TS.mName))
                return TS;
            return null;
        }
    }

    /**
     * Until a constructor or factory sets them, these give an UNKNOWN type at server 9999 with
     * agent 0.
     */
    protected Type mType = Type.UNKNOWN;
    protected int mServerID = SERVER_ID_UNKNOWN;
    protected int mAgentID;
    private static final String BPPMSERVER_ID = "pronet.cadmin.bppmserver.id";

    /**
     * Used by the factories below, which then fill the fields directly.
     */
    protected NGPDestination()
    {
    }

    /**
     * Splits the spec on colons and checks the term count per type: "PA:12:5" gives PA, server 12,
     * agent 5; "JS:3" gives JS at server 3; "CA" gives CA at server 0. A wrong count throws
     * IllegalArgumentException, and a non-numeric term makes Integer.valueOf throw
     * NumberFormatException.
     */
    public NGPDestination(String aDestinationSpec) throws IllegalArgumentException
    {
        String[] terms = null;
        if (aDestinationSpec != null && aDestinationSpec.length() > 0)
        {
            terms = aDestinationSpec.split(":");
        }
        // Null, empty, or a spec like ":" whose split leaves no terms all reach this exception.
        if (terms == null || terms.length < 1)
        {
            throw new IllegalArgumentException("Invalid destination " + aDestinationSpec);
        }
        String keyword = terms[0];
        // An unrecognised keyword matches no branch below, so the object keeps UNKNOWN and server
        // 9999 without any exception.
        Type type = Type.getByKeyword(keyword);
        if (type == Type.PA)
        {
            if (terms.length != 3)
            {
                throw new IllegalArgumentException("Invalid destination " + aDestinationSpec);
            }
            int serverID = Integer.valueOf(terms[1]);
            int agentID = Integer.valueOf(terms[2]);
            mType = Type.PA;
            mServerID = serverID;
            mAgentID = agentID;
        }
        else if (type == Type.IS)
        {
            if (terms.length != 3)
            {
                throw new IllegalArgumentException("Invalid destination " + aDestinationSpec);
            }
            int serverID = Integer.valueOf(terms[1]);
            int agentID = Integer.valueOf(terms[2]);
            mType = Type.IS;
            mServerID = serverID;
            mAgentID = agentID;
        }
        else if (type == Type.JS)
        {
            if (terms.length != 2)
            {
                throw new IllegalArgumentException("Invalid destination " + aDestinationSpec);
            }
            int serverID = Integer.valueOf(terms[1]);
            mType = Type.JS;
            mServerID = serverID;
        }
        else if (type == Type.AC)
        {
            if (terms.length != 2)
            {
                throw new IllegalArgumentException("Invalid destination " + aDestinationSpec);
            }
            int serverID = Integer.valueOf(terms[1]);
            mType = Type.AC;
            mServerID = serverID;
        }
        else if (type == Type.CA)
        {
            // Because split drops trailing empty strings, "CA:" still yields one term and is
            // accepted.
            if (terms.length != 1)
            {
                throw new IllegalArgumentException("Invalid destination " + aDestinationSpec);
            }
            mType = Type.CA;
            mServerID = 0;
        }
        else if (type == Type.TS)
        {
            if (terms.length != 2)
            {
                throw new IllegalArgumentException("Invalid destination " + aDestinationSpec);
            }
            int serverID = Integer.valueOf(terms[1]);
            mType = Type.TS;
            mServerID = serverID;
        }
    }

    public static NGPDestination getPatrolAgent(int aServerID, int aAgentId)
    {
        NGPDestination d = new NGPDestination();
        d.mType = Type.PA;
        d.mServerID = aServerID;
        d.mAgentID = aAgentId;
        return d;
    }

    public static NGPDestination getIntegrationService(int aServerID, int aAgentId)
    {
        NGPDestination d = new NGPDestination();
        d.mType = Type.IS;
        d.mServerID = aServerID;
        d.mAgentID = aAgentId;
        return d;
    }

    /**
     * This factory and the other server-only factories leave the agent ID at 0.
     */
    public static NGPDestination getJServer(int aServerID)
    {
        NGPDestination d = new NGPDestination();
        d.mType = Type.JS;
        d.mServerID = aServerID;
        return d;
    }

    public static NGPDestination getAgentController(int aServerID)
    {
        NGPDestination d = new NGPDestination();
        d.mType = Type.AC;
        d.mServerID = aServerID;
        return d;
    }

    /**
     * Delegates with server ID 0, the same value the string constructor gives a CA spec.
     */
    public static NGPDestination getCentralServer()
    {
        return getCentralServer(0);
    }

    public static NGPDestination getCentralServer(int aServerID)
    {
        NGPDestination d = new NGPDestination();
        d.mType = Type.CA;
        d.mServerID = aServerID;
        return d;
    }

    public static NGPDestination getTSServer()
    {
        return getTSServer(0);
    }

    public static NGPDestination getTSServer(int aServerID)
    {
        NGPDestination d = new NGPDestination();
        d.mType = Type.TS;
        d.mServerID = aServerID;
        return d;
    }

    public Type getType()
    {
        return mType;
    }

    /**
     * For JS and AC destinations hashCode includes the server ID, so changing it moves this object
     * to another hash bucket.
     */
    public void setServerID(int aServerId)
    {
        mServerID = aServerId;
    }

    public int getServerID()
    {
        return mServerID;
    }

    public int getAgentID()
    {
        return mAgentID;
    }

    public boolean isPatrolAgent()
    {
        return mType == Type.PA;
    }

    public boolean isIntegrationService()
    {
        return mType == Type.IS;
    }

    public boolean isCentralServer()
    {
        return mType == Type.CA;
    }

    public boolean isJServer()
    {
        return mType == Type.JS;
    }

    public boolean isTSServer()
    {
        return mType == Type.TS;
    }

    public boolean isAgentController()
    {
        return mType == Type.AC;
    }

    /**
     * Types must match; then PA compares agent IDs, JS and AC compare server IDs, and IS, CA, TS
     * and UNKNOWN compare by type alone. So PA:1:5 equals PA:2:5, and IS:1:5 equals IS:2:9.
     */
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        NGPDestination that = (NGPDestination) o;
        if (mType != that.mType)
        {
            return false;
        }
        if (isPatrolAgent() && mAgentID != that.mAgentID)
        {
            return false;
        }
        if ((isJServer() || isAgentController()) && mServerID != that.mServerID)
        {
            return false;
        }
        return true;
    }

    /**
     * Mixes in exactly the fields equals compares and zeroes the rest, so equal objects hash
     * alike: for PA:1:5 the result is (31*1+0)*31+5 = 966.
     */
    public int hashCode()
    {
        int result = mType.ordinal();
        result = 31 * result + ((isJServer() || isAgentController()) ? mServerID : 0);
        result = 31 * result + (isPatrolAgent() ? mAgentID : 0);
        return result;
    }

    /**
     * Debug text listing all three fields whatever the type.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("NGPDestination");
        sb.append("{mAgentID=").append(mAgentID);
        sb.append(", mType=").append(mType);
        sb.append(", mServerID=").append(mServerID);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Writes type, server and agent for every type, e.g. "PA:12:5"; for PA and IS this is the form
     * the string constructor parses.
     */
    public String toCmdLineString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(mType.toString());
        sb.append(":");
        sb.append(mServerID);
        sb.append(":");
        sb.append(mAgentID);
        return sb.toString();
    }
}
