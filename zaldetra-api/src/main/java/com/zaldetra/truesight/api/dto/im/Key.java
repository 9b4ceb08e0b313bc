/*
 * Common contract for key types: a null test plus hash and string forms.
 */
package com.zaldetra.truesight.api.dto.im;

public interface Key 
{
    public boolean isNull();
    public int hashCode();
    public String toString();
}
