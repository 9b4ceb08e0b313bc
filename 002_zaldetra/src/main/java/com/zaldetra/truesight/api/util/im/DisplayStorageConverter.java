package com.zaldetra.truesight.api.util.im;

import com.zaldetra.truesight.api.dto.im.AttributeKey;
import com.zaldetra.truesight.api.dto.im.DisplayType;
import com.zaldetra.truesight.api.dto.im.MO;
import com.zaldetra.truesight.api.dto.im.MOKey;
import com.zaldetra.truesight.api.dto.im.MOTypeKey;

import java.io.Serializable;
import java.util.Date;

/**
 * Converts values between display form and storage form, keyed by the DisplayType id.
 * storageToDisplay mirrors displayToStorage for most ids.
 */
public class DisplayStorageConverter implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * A value that does not match the type expected for its id throws ClassCastException. An id
     * not listed throws a plain Exception.
     */
    public static Object displayToStorage( DisplayType dt, Object o ) throws Exception
    {
        switch( dt.getId() )
        {
            // These ids store the value unchanged, and storageToDisplay returns it unchanged too.
            case 12:
            case 13:
            case 14:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 6:
            case 34:
            case 35:
            case 36:
                return o;
            case 11:
                return ( ( Percentage ) o ).getStorageValue();
            case 21:
                return ( ( IPAddressRange ) o ).toString();
            case 7:
                return ( ( IPAddress ) o ).toString();
            // Booleans are stored as MOInteger 1 or 0. On the way back, any nonzero value reads as
            // true.
            case 1:
                Boolean b = ( Boolean ) o;
                int i = 0;
                if( b.booleanValue() )
                {
                    i = 1;
                }
                return new MOInteger( i );
            case 10:
                // Accepts either a key or a whole MO. Any other value, null included, stores
                // instance id 0.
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
            case 28:
            case 29:
            case 30:
            case 32:
                return ( ( MOInteger ) o ).getUnscaledValue();
            // Only the raw value is stored, so unit and scale factor are not kept.
            case 15:
            case 3:
            case 2:
                return ( ( MOInteger ) o ).getUnscaledValue();
            case 4:
            case 5:
                return ( ( MOFloat ) o ).getUnscaledValue();
            case 9:
                // Stored as whole seconds with the milliseconds cut off, so 1500 ms stores 1.
                Date d = ( Date ) o;
                long l = d.getTime();
                return new Long( l / 1000 );
            case 18:
                MOTypeKey moTypeKey = ( MOTypeKey ) o;
                return moTypeKey.toString();
            case 17:
                AttributeKey attrKey = ( AttributeKey ) o;
                return attrKey.toString();
            case 20:
                MOKey moKey = ( MOKey ) o;
                return moKey.toString();
            case 8:
                return ( ( DeviceName ) o ).getStorageValue();
        }

        throw new Exception( "UNKOWN DisplayType" );
    }

    /**
     * Reverse of displayToStorage. Id 31 is handled only in this direction.
     */
    public static Object storageToDisplay( DisplayType dt, Object o ) throws Exception
    {
        MOInteger i;
        switch( dt.getId() )
        {
            case 12:
            case 13:
            case 14:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 6:
            case 34:
            case 35:
            case 36:
                return o;
            case 11:
                return new Percentage( ( ( MOInteger ) o ).intValue() );
            case 21:
                return new IPAddressRange( ( String ) o );
            case 1:
                MOInteger boolValue = ( MOInteger ) o;
                if( boolValue.intValue() == 0 )
                {
                    return Boolean.FALSE;
                }
                else
                {
                    return Boolean.TRUE;
                }
            // The type id always comes from MOKey.NULL, so only the instance id survives the round
            // trip.
            case 10:
                i = ( MOInteger ) o;
                return new MOKey( MOKey.NULL.getMOTypeId(), i.intValue() );
            case 28:
            case 29:
            case 30:
            case 32:
                return o;
            case 15:
            case 31:
            case 3:
            case 2:
                return o;
            case 4:
            case 5:
                return new MOFloat( ( ( MOFloat ) o ).floatValue() );
            case 9:
                int intValue = ( ( MOInteger ) o ).intValue();
                // Seconds are widened to long before multiplying by 1000, so the product cannot
                // overflow int.
                long l = 1000L * intValue;
                return new Date( l );
            case 18:
                i = ( MOInteger ) o;
                return new MOTypeKey( i.intValue() );
            case 17:
                i = ( MOInteger ) o;
                return new AttributeKey( i.intValue() );
            case 20:
                String s = ( String ) o;
                return MOKey.valueOf( s );
            case 8:
                return new DeviceName( ( String ) o );
            case 7:
                // Accepts either the text form of an address or an MOInteger passed through
                // IPAddress.stringValue.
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
