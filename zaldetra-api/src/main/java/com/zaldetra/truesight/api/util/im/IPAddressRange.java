/*
 * Represents an inclusive range of IP addresses between two InetAddress bounds and tests
 * membership by comparing address bytes. The string constructor accepts "a-b", "a,b" or a single
 * address, and toString writes "a - b", which that constructor reads back. This lets
 * DisplayStorageConverter keep a range as text. Two ranges are equal only when both bounds are
 * equal, and compareTo reports only equal or unequal.
 */
package com.zaldetra.truesight.api.util.im;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.StringTokenizer;

public class IPAddressRange implements Comparable, Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * A range built from a single address has both bounds pointing to the same object.
     */
    InetAddress fromAddress = null;
    InetAddress toAddress = null;

    public IPAddressRange()
    {
        super();
    }

    public IPAddressRange( IPAddress ipAddress1, IPAddress ipAddress2 )
    {
        this.fromAddress = ipAddress1.getAddress();
        this.toAddress = ipAddress2.getAddress();
    }

    public IPAddressRange( InetAddress address1, InetAddress address2 )
    {
        this.fromAddress = address1;
        this.toAddress = address2;
    }

    public IPAddressRange( String ipAddress ) throws Exception
    {
        super();
        StringTokenizer stk = new StringTokenizer( ipAddress, ",-", false );
        String ip1 = null;
        String ip2 = null;

        ip1 = stk.nextToken().trim();
        if( stk.hasMoreTokens() )
        {
            ip2 = stk.nextToken().trim();
        }

        // getByName resolves host names as well as literal addresses, and throws when it cannot
        // resolve one.
        this.fromAddress = InetAddress.getByName( ip1 );
        if( ip2 == null )
        {
            this.toAddress = this.fromAddress;
        }
        else
        {
            this.toAddress = InetAddress.getByName( ip2 );
        }
    }

    public boolean isIPAddressInRange( IPAddress ipAddress )
    {
        return isIPAddressInRange( ipAddress.getAddress() );
    }

    public boolean isIPAddressInRange( InetAddress address )
    {
        byte[] addr = address.getAddress();
        byte[] from = this.fromAddress.getAddress();
        byte[] to = this.toAddress.getAddress();
        // An IPv4 address never falls in an IPv6 range, or the reverse, because their byte arrays
        // differ in length.
        if( ( addr.length != from.length ) || ( addr.length != to.length ) )
        {
            return false;
        }
        boolean inRange = true;
        boolean atFrom = true;
        boolean atTo = true;

        // walk the octets until the address leaves both bounds' prefixes or falls outside them
        for( int i = 0; i < addr.length; ++i )
        {
            // octets are compared as unsigned values
            int addrOctet = addr[i] & 0xFF;
            int fromOctet = from[i] & 0xFF;
            int toOctet = to[i] & 0xFF;
            if( ( atFrom && ( addrOctet < fromOctet ) ) || ( atTo && ( addrOctet > toOctet ) ) )
            {
                inRange = false;
                break;
            }
            // Once the address exceeds the lower bound at some octet, later octets can no longer
            // fall below it, so that bound stops being checked; the upper bound works the same
            // way.
            atFrom = atFrom && ( addrOctet == fromOctet );
            atTo = atTo && ( addrOctet == toOctet );
            if( !atFrom && !atTo )
            {
                break;
            }
        }
        return inRange;
    }

    public boolean isIPAddressInRange( String ipAddress )
    {
        // Any lookup or parse failure counts as out of range.
        try
        {
            return isIPAddressInRange( InetAddress.getByName( ipAddress ) );
        }
        catch( Exception ex )
        {

        }
        return false;
    }

    public boolean equals( IPAddressRange ip )
    {
        // Each pair of bounds matches when both are null, both are the same object, or
        // InetAddress.equals holds.
        if( ( ( ip.fromAddress == this.fromAddress ) || ( ( ip.fromAddress != null ) && ip.fromAddress.equals( this.fromAddress ) ) )
            && ( ( ip.toAddress == this.toAddress ) || ( ( ip.toAddress != null ) && ip.toAddress.equals( this.toAddress ) ) ) )
        {
            return true;
        }
        return false;
    }

    public boolean equals( Object o )
    {
        if( ! ( o instanceof IPAddressRange ) )
        {
            return false;
        }
        IPAddressRange ip = ( IPAddressRange ) o;
        return equals( ip );
    }

    /**
     * Returns 0 for equal ranges and -1 for any other range, never a positive value.
     */
    public int compareTo( IPAddressRange ip )
    {
        if( equals( ip ) )
        {
            return 0;
        }
        return -1;
    }

    public int compareTo( Object o )
    {
        if( equals( o ) )
        {
            return 0;
        }
        return -1;
    }

    /**
     * Uses getHostAddress, so bounds that were given as host names print as numeric addresses.
     */
    public String toString()
    {
        String retval = "";
        retval += fromAddress.getHostAddress();
        retval += " - ";
        retval += toAddress.getHostAddress();
        return retval;
    }

    public String getFromIP()
    {
        return this.fromAddress.getHostAddress();
    }

    public String getToIP()
    {
        return this.toAddress.getHostAddress();
    }
}
