/*
 * Converts attribute values between the object a user sees and the object kept in storage,
 * choosing the conversion by the id of a DisplayType. displayToStorage and storageToDisplay are
 * static and mirror each other case by case. They rely on this package's value classes: MOInteger
 * and MOFloat for numbers, Percentage, IPAddressRange, and the toString forms of the key classes.
 * Each branch casts its input to the class it expects, so a value of another class ends in
 * ClassCastException, and an id with no case ends in a plain Exception.
 */
package com.zaldetra.truesight.api.util.im;

import com.zaldetra.truesight.api.dto.im.AttributeKey;
import com.zaldetra.truesight.api.dto.im.DisplayType;
import com.zaldetra.truesight.api.dto.im.MO;
import com.zaldetra.truesight.api.dto.im.MOKey;
import com.zaldetra.truesight.api.dto.im.MOTypeKey;

import java.io.Serializable;
import java.util.Date;

public class DisplayStorageConverter implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Text-like display types pass through unchanged; every other type becomes an MOInteger, an
     * MOFloat, a Long or a String.
     */
    public static Object displayToStorage( DisplayType dt, Object o ) throws Exception
    {
        switch( dt.getId() )
        {
            case DisplayType.URL_ID:
            case DisplayType.PATHNAME_ID:
            case DisplayType.EMAILADDRESS_ID:
            case DisplayType.PASSWORD_ID:
            case DisplayType.INSTANCE_MACRO_ID:
            case DisplayType.ENUMERATED_ID:
            case DisplayType.FILTERPATTERN_ID:
            case DisplayType.FULLY_QUALIFIED_DNSIP_ID:
            case DisplayType.STRING_ID:
            case DisplayType.DNSIP_ID:
            case DisplayType.AGGREGATEMONDEVICE_ID:
            case DisplayType.CONFIGDD_ID:
                return o;
            case DisplayType.PERCENTAGE_ID:
                return ( ( Percentage ) o ).getStorageValue();
            case DisplayType.IPADDRESSRANGE_ID:
                return ( ( IPAddressRange ) o ).toString();
            case DisplayType.IPADDRESS_ID:
                return ( ( IPAddress ) o ).toString();
            case DisplayType.BOOLEAN_ID:
                // Booleans are stored as MOInteger 1 for true and 0 for false, which matches the
                // zero test in storageToDisplay.
                Boolean b = ( Boolean ) o;
                int i = 0;
                if( b.booleanValue() )
                {
                    i = 1;
                }
                return new MOInteger( i );
            case DisplayType.MOREFERENCE_ID:
                // Only the instance id of the referenced object is stored; an input that is
                // neither an MOKey nor an MO leaves it at 0.
                int instId = 0;
                if( o instanceof MOKey )
                {
                    MOKey moKey = ( MOKey ) o;
                    instId = moKey.getMOInstId();
                }
                else if( o instanceof MO )
                {
                    MO mo = ( MO ) o;
                    MOKey moKey = mo.getMoKey();
                    instId = moKey.getMOInstId();
                }
                return new MOInteger( instId );
            case DisplayType.CFGPOLLPERIOD_ID:
            case DisplayType.CFGPOLLTIMEOUT_ID:
            case DisplayType.STSPOLLPERIOD_ID:
            case DisplayType.FAST_POLL_PERIOD_ID:
                // getUnscaledValue returns a new MOInteger with the raw value and no unit or scale
                // factor, so MOInteger(5, "min", 60) is stored as 300.
                return ( ( MOInteger ) o ).getUnscaledValue();
            case DisplayType.TIMEOFDAY_ID:
            case DisplayType.INTEGER_ID:
            case DisplayType.UNSIGNED_INTEGER_ID:
                return ( ( MOInteger ) o ).getUnscaledValue();
            case DisplayType.UNSIGNED_FLOAT_ID:
            case DisplayType.FLOAT_ID:
                return ( ( MOFloat ) o ).getUnscaledValue();
            case DisplayType.DATETIME_ID:
                // Stored as whole seconds since the epoch; the division truncates, so 1,500 ms
                // becomes 1.
                Date d = ( Date ) o;
                long l = d.getTime();
                return new Long( l / 1000 );
            case DisplayType.MOTYPE_ID:
                MOTypeKey moTypeKey = ( MOTypeKey ) o;
                return moTypeKey.toString();
            case DisplayType.ATTRIBUTE_ID:
                AttributeKey attrKey = ( AttributeKey ) o;
                return attrKey.toString();
            case DisplayType.MOREFERENCE_ANY_ID:
                MOKey moKey = ( MOKey ) o;
                return moKey.toString();
            case DisplayType.DEVICENAME_ID:
                return ( ( DeviceName ) o ).getStorageValue();
        }

        // Reached for any id that no case above returns for.
        throw new Exception( "UNKOWN DisplayType" );
    }

    /**
     * Stored numbers arrive as MOInteger or MOFloat and stored text as String; each case rebuilds
     * the display object from that.
     */
    public static Object storageToDisplay( DisplayType dt, Object o ) throws Exception
    {
        MOInteger i;
        switch( dt.getId() )
        {
            case DisplayType.URL_ID:
            case DisplayType.PATHNAME_ID:
            case DisplayType.EMAILADDRESS_ID:
            case DisplayType.PASSWORD_ID:
            case DisplayType.INSTANCE_MACRO_ID:
            case DisplayType.ENUMERATED_ID:
            case DisplayType.FILTERPATTERN_ID:
            case DisplayType.FULLY_QUALIFIED_DNSIP_ID:
            case DisplayType.STRING_ID:
            case DisplayType.DNSIP_ID:
            case DisplayType.AGGREGATEMONDEVICE_ID:
            case DisplayType.CONFIGDD_ID:
                return o;
            case DisplayType.PERCENTAGE_ID:
                // The stored integer becomes the percentage value, so 75 displays as "75%".
                return new Percentage( ( ( MOInteger ) o ).intValue() );
            case DisplayType.IPADDRESSRANGE_ID:
                return new IPAddressRange( ( String ) o );
            case DisplayType.BOOLEAN_ID:
                MOInteger boolValue = ( MOInteger ) o;
                if( boolValue.intValue() == 0 )
                {
                    return Boolean.FALSE;
                }
                else
                {
                    return Boolean.TRUE;
                }
            case DisplayType.MOREFERENCE_ID:
                i = ( MOInteger ) o;
                // Storage holds only the instance id, so the key is rebuilt with the type id taken
                // from MOKey.NULL.
                return new MOKey( MOKey.NULL.getMOTypeId(), i.intValue() );
            case DisplayType.CFGPOLLPERIOD_ID:
            case DisplayType.CFGPOLLTIMEOUT_ID:
            case DisplayType.STSPOLLPERIOD_ID:
            case DisplayType.FAST_POLL_PERIOD_ID:
                return o;
            case DisplayType.TIMEOFDAY_ID:
            case DisplayType.STSPOLLTIMEOUT_ID:
            case DisplayType.INTEGER_ID:
            case DisplayType.UNSIGNED_INTEGER_ID:
                return o;
            case DisplayType.UNSIGNED_FLOAT_ID:
            case DisplayType.FLOAT_ID:
                // The new MOFloat keeps only the float value and drops any unit or scale factor
                // the stored object had.
                return new MOFloat( ( ( MOFloat ) o ).floatValue() );
            case DisplayType.DATETIME_ID:
                int intValue = ( ( MOInteger ) o ).intValue();
                // Converts seconds back to milliseconds; the 1000L operand makes the product a
                // long, because 2,000,000,000 * 1000 would overflow an int.
                long l = 1000L * intValue;
                return new Date( l );
            case DisplayType.MOTYPE_ID:
                i = ( MOInteger ) o;
                return new MOTypeKey( i.intValue() );
            case DisplayType.ATTRIBUTE_ID:
                i = ( MOInteger ) o;
                return new AttributeKey( i.intValue() );
            case DisplayType.MOREFERENCE_ANY_ID:
                String s = ( String ) o;
                // The key is parsed back from its string form, which is the form displayToStorage
                // writes for this type.
                return MOKey.valueOf( s );
            case DisplayType.DEVICENAME_ID:
                return new DeviceName( ( String ) o );
            case DisplayType.IPADDRESS_ID:
                // Storage may hold the address as text or as an integer; IPAddress.stringValue
                // turns the integer into text before the IPAddress is built.
                if( o instanceof String )
                {
                    return new IPAddress( ( String ) o );
                }
                else if( o instanceof MOInteger )
                {
                    MOInteger ipInt = ( MOInteger ) o;
                    return new IPAddress( IPAddress.stringValue( ipInt.intValue() ) );
                }
                return new IPAddressRange( ( String ) o );
        }

        throw new Exception( "UNKOWN DisplayType" );
    }
}
