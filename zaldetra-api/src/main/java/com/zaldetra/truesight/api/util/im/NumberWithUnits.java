/*
 * Abstract Number base for MOInteger and MOFloat that adds a unit, a scale factor and scaled
 * access to the raw value.
 */
package com.zaldetra.truesight.api.util.im;

public abstract class NumberWithUnits extends Number
{
    private static final long serialVersionUID = 1L;

    public abstract void setUnit( String unit );

    public abstract String getUnit();

    public abstract void setScaledValue( Number scaledValue );

    /**
     * These two are package-private here, while MOInteger and MOFloat declare their overrides
     * public.
     */
    abstract Number getScaledValue();

    abstract Number getUnscaledValue();

    public abstract void setScaleFactor( int scaleFactor );

    public abstract int getScaleFactor();

    public abstract int intValue();

    public abstract byte byteValue();

    public abstract short shortValue();

    public abstract long longValue();

    public abstract float floatValue();

    public abstract double doubleValue();
}
