/*
 * A Number holding a float with an optional unit and an integer scale factor. The stored float is
 * the raw value, and the scaled value is the raw value divided by the factor. Constructors and
 * setScaledValue multiply by the factor, getScaledValue divides by it, and getUnscaledValue
 * returns the raw value without unit or factor, which is what DisplayStorageConverter stores.
 * equals, hashCode and compareTo all use the scaled value.
 */
package com.zaldetra.truesight.api.util.im;

import java.io.Serializable;

public class MOFloat extends NumberWithUnits implements Comparable, Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Raw value; the Number accessors below convert this field, not the scaled value.
     */
    float floatValue = 0.0f;
    String unit = "";
    int scaleFactor = 1;

    public MOFloat()
    {
        this.floatValue = 0;
    }

    public MOFloat( float floatValue )
    {
        this.floatValue = floatValue;
    }

    public MOFloat( String s ) throws NumberFormatException
    {
        this.floatValue = Float.valueOf( s ).floatValue();
    }

    public MOFloat( float scaledValue, String unit, int scaleFactor )
    {
        this.scaleFactor = scaleFactor;
        // Three seconds with factor 1000 stores 3000.0, and getScaledValue gives back 3.0.
        this.floatValue = scaledValue * scaleFactor;
        this.unit = unit;
    }

    public Number getScaledValue()
    {
        // A null unit skips the division; an empty unit still divides.
        if( this.unit == null )
        {
            return new Float( this.floatValue );
        }
        return new Float( this.floatValue / this.scaleFactor );
    }

    public Number getUnscaledValue()
    {
        return new MOFloat( this.floatValue );
    }

    public boolean equals( Object o )
    {
        if( ! ( o instanceof MOFloat ) )
        {
            return false;
        }
        MOFloat moFlt = ( MOFloat ) o;
        // MOFloat(3, "s", 1000) equals MOFloat(3) because both scale to 3.0, even though their raw
        // values differ.
        if( ( moFlt.getScaledValue().equals( getScaledValue() ) ) )
        {
            return true;
        }
        return false;
    }

    public int hashCode()
    {
        return getScaledValue().hashCode();
    }

    public boolean hasUnits()
    {
        if( this.unit.equals( "" ) )
        {
            return false;
        }
        return true;
    }

    public void setScaleFactor( int scaleFactor )
    {
        // The raw value is not rescaled, so raw 3000 with a new factor of 100 reads as 30 when
        // scaled.
        this.scaleFactor = scaleFactor;
    }

    public int getScaleFactor()
    {
        return this.scaleFactor;
    }

    public String getUnit()
    {
        if( this.unit == null )
        {
            return "NONE";
        }
        return this.unit;
    }

    public void setUnit( String unit )
    {
        this.unit = unit;
    }

    public void setScaledValue( Number scaledValue )
    {
        // Multiplies by the current factor, so set the factor before setting the scaled value.
        this.floatValue = ( scaledValue.floatValue() * this.scaleFactor );
    }

    public Float getFloat()
    {
        return new Float( this.floatValue );
    }

    public int compareTo( Object o )
    {

        MOFloat moFlt = null;
        try
        {
            if( ! ( o instanceof MOFloat ) )
            {
                // Other objects are parsed from their toString; text that is not a plain float, or
                // a null argument, makes this return -1.
                moFlt = MOFloat.valueOf( o.toString() );
            }
            else
            {
                moFlt = ( MOFloat ) o;
            }
        }
        catch( Exception e )
        {
            return -1;
        }

        Float other = ( Float ) moFlt.getScaledValue();
        return ( ( Float ) getScaledValue() ).compareTo( other );
    }

    public int intValue()
    {
        // The cast truncates toward zero, so 3.9 gives 3 and -3.9 gives -3.
        return ( int ) this.floatValue;
    }

    public byte byteValue()
    {
        Float floatObj = new Float( floatValue );
        return floatObj.byteValue();
    }

    public short shortValue()
    {
        return ( short ) this.floatValue;
    }

    public long longValue()
    {
        return ( long ) this.floatValue;
    }

    public float floatValue()
    {
        return this.floatValue;
    }

    public double doubleValue()
    {
        return this.floatValue;
    }

    public String toString()
    {
        if( ( this.unit == null ) || ( this.unit.trim().equals( "" ) ) )
        {
            // Prints the raw value, so MOFloat(3, "s", 1000) shows "3000.0 s".
            return String.valueOf( this.floatValue );
        }
        return String.valueOf( this.floatValue ) + " " + this.unit;
    }

    public static MOFloat valueOf( String floatString ) throws NumberFormatException
    {
        float floatValue = Float.parseFloat( floatString );
        return new MOFloat( floatValue );
    }
}
