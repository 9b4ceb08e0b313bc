/*
 * Wraps an int percentage that is parsed from, and printed as, text with a trailing percent sign;
 * DisplayStorageConverter stores it as a plain MOInteger.
 */
package com.zaldetra.truesight.api.util.im;

public class Percentage
{
    private int mValue = 0;

    public Percentage( int value )
    {
        this.mValue = value;
    }

    public Percentage( String s ) throws NumberFormatException
    {
        // Text from the first '%' onward is dropped, so "75%" and "75% used" both give 75. A '%'
        // at index 0 is kept, and parsing then fails.
        int i = s.indexOf( '%' );
        if( i > 0 )
        {
            s = s.substring( 0, i );
        }
        this.mValue = Integer.valueOf( s ).intValue();
    }

    public int getValue()
    {
        return this.mValue;
    }

    public String toString()
    {
        return String.valueOf( this.mValue ) + '%';
    }

    public MOInteger getStorageValue()
    {
        return new MOInteger( this.mValue );
    }

    /**
     * Compares the numbers that the two texts give, so "9%" sorts before "10%".
     */
    public int compareTo( Object o )
    {
        return Integer.compare( this.mValue, new Percentage( o.toString() ).getValue() );
    }
}
