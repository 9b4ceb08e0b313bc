package com.zaldetra.truesight.api.util.im;

/**
 * Framework version numbers. No constant is defined for 3.
 */
public interface IMonitorFrameworkConstants
{
    public static final int FRAMEWORK_VERSION_1 = 1;

    public static final int FRAMEWORK_VERSION_2 = 2;

    public static final int FRAMEWORK_VERSION_4 = 4;
}
