package com.zaldetra.truesight.api.util.im;

import java.io.Serializable;

/**
 * A device name as a display value; it is stored as the plain name.
 */
public class DeviceName implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String mName = null;

    public DeviceName( String name )
    {
        this.mName = name;
    }

    public String getStorageValue()
    {
        return this.mName;
    }

    public String toString()
    {
        return this.mName;
    }
}
