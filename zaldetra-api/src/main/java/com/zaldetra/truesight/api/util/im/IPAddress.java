package com.zaldetra.truesight.api.util.im;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

import com.google.common.net.InetAddresses;

/**
 * An address as a display value; it is stored as its text. The static checks tell address literals
 * apart without any name lookup.
 */
public class IPAddress implements Serializable
{
    private static final long serialVersionUID = 1L;
    private InetAddress mAddress = null;

    /**
     * Takes an address literal; a host name is resolved, as IPAddressRange does.
     */
    public IPAddress( String address ) throws UnknownHostException
    {
        this.mAddress = InetAddress.getByName( address );
    }

    public InetAddress getAddress()
    {
        return this.mAddress;
    }

    /**
     * The dotted form of an IPv4 address packed into an int, high byte first: 0x0A000001 gives
     * "10.0.0.1".
     */
    public static String stringValue( int address )
    {
        return ( ( address >>> 24 ) & 0xFF ) + "." + ( ( address >>> 16 ) & 0xFF ) + "."
                + ( ( address >>> 8 ) & 0xFF ) + "." + ( address & 0xFF );
    }

    public static boolean isAddressIPV4( String address )
    {
        return address != null && address.indexOf( ':' ) < 0 && InetAddresses.isInetAddress( address );
    }

    public static boolean isAddressIPV6( String address )
    {
        return address != null && address.indexOf( ':' ) >= 0 && InetAddresses.isInetAddress( address );
    }

    public static boolean isIPv6Address( String address )
    {
        return isAddressIPV6( address );
    }

    public String toString()
    {
        return this.mAddress.getHostAddress();
    }
}
