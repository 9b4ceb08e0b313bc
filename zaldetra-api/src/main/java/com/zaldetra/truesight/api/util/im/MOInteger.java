/*
 * The int counterpart of MOFloat. The field holds the raw value, the scaled value is the raw value
 * divided by the scale factor, and the unit is only carried and printed. The constructor that
 * takes a unit and factor, and setScaledValue, multiply into the raw value. getScaledValue divides
 * in integer arithmetic, and getUnscaledValue gives a plain MOInteger of the raw value for
 * storage. equals, hashCode and compareTo all compare scaled values.
 */
package com.zaldetra.truesight.api.util.im;

import java.io.Serializable;

public class MOInteger extends NumberWithUnits implements Comparable, Serializable
{
    private static final long serialVersionUID = 1L;
    int intValue = 0;
    String unit = "";
    int scaleFactor = 1;

    public MOInteger()
    {
        this.intValue = 0;
    }

    public MOInteger( int intValue )
    {
        this.intValue = intValue;
    }

    public MOInteger( Integer intValue )
    {
        this.intValue = intValue.intValue();
    }

    public MOInteger( String s ) throws NumberFormatException
    {
        this.intValue = Integer.valueOf( s ).intValue();
    }

    public MOInteger( MOInteger temp )
    {
        // A null source leaves the value at 0, the unit empty and the factor at 1.
        if( null != temp )
        {
            this.intValue = temp.intValue;
            this.unit = temp.unit;
            this.scaleFactor = temp.scaleFactor;
        }
    }

    public MOInteger( int scaledValue, String unitName, int scaleFactor )
    {
        this.unit = unitName;
        this.scaleFactor = scaleFactor;
        // MOInteger(5, "min", 60) stores 300; a product too large for an int wraps around.
        this.intValue = scaledValue * scaleFactor;
    }

    public Number getScaledValue()
    {
        // Integer division truncates, so raw 130 with factor 60 scales to 2, and a factor of 0
        // throws ArithmeticException.
        if( this.unit == null )
        {
            return this.intValue;
        }
        return this.intValue / this.scaleFactor;
    }

    public Number getUnscaledValue()
    {
        return new MOInteger( this.intValue );
    }

    public boolean equals( Object o )
    {
        if( ! ( o instanceof MOInteger ) )
        {
            return false;
        }
        MOInteger moInt = ( MOInteger ) o;
        // Raw 120 with factor 60 equals raw 2 with factor 1, since both scale to 2. hashCode uses
        // the same scaled value, so equal objects hash alike.
        if( ( moInt.getScaledValue().equals( getScaledValue() ) ) )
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
        if( ( this.unit == null ) || this.unit.equals( "" ) )
        {
            return false;
        }
        return true;
    }

    public String getUnit()
    {
        return this.unit;
    }

    public void setUnit( String unit )
    {
        this.unit = unit;
    }

    public void setScaleFactor( int scaleFactor )
    {
        // Only the factor changes, so raw 300 with a new factor of 30 scales to 10.
        this.scaleFactor = scaleFactor;
    }

    public int getScaleFactor()
    {
        return this.scaleFactor;
    }

    public void setScaledValue( Number scaledValue )
    {
        // Multiplies by the current factor, so set the factor first.
        this.intValue = ( scaledValue.intValue() * this.scaleFactor );
    }

    public Integer getInteger()
    {
        return Integer.valueOf( this.intValue );
    }

    public int compareTo( Object o )
    {

        MOInteger moInt = null;
        try
        {
            if( ! ( o instanceof MOInteger ) )
            {
                // Other objects go through their toString and Integer.parseInt; a unit suffix such
                // as "300 min", a decimal string or a null argument makes this return -1.
                moInt = MOInteger.valueOf( o.toString() );
            }
            else
            {
                moInt = ( MOInteger ) o;
            }
        }
        catch( Exception e )
        {
            return -1;
        }

        // getScaledValue boxes an int, so these casts to Integer hold.
        Integer other = ( Integer ) moInt.getScaledValue();
        return ( ( Integer ) getScaledValue() ).compareTo( other );
    }

    public int intValue()
    {
        return this.intValue;
    }

    public byte byteValue()
    {
        Integer intObj = new Integer( intValue );
        // Keeps only the low 8 bits, so 300 becomes 44.
        return intObj.byteValue();
    }

    public short shortValue()
    {
        return ( short ) this.intValue;
    }

    public long longValue()
    {
        return this.intValue;
    }

    public float floatValue()
    {
        return this.intValue;
    }

    public double doubleValue()
    {
        return this.intValue;
    }

    public String toString()
    {
        if( ( this.unit == null ) || ( this.unit.trim().equals( "" ) ) )
        {
            // Prints the raw value with the unit, so MOInteger(5, "min", 60) shows "300 min".
            return String.valueOf( this.intValue );
        }
        return String.valueOf( this.intValue ) + " " + this.unit;
    }

    public static MOInteger valueOf( String intString ) throws NumberFormatException
    {
        int intValue = Integer.parseInt( intString );
        return new MOInteger( intValue );
    }
}
