/*
 * Three int codes, 0, 1 and 2, named USER, SYSTEM and ALL.
 */
package com.zaldetra.truesight.api.pca;

public interface Owner {
    public static final int USER = 0;
    public static final int SYSTEM = 1;
    public static final int ALL = 2;
}
