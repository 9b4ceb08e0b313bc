/*
 * Holds the MFD and MFDTIMESTAMP attribute names, the MFD-state values 0 to 2, and MO_GENRE codes
 * 0 to 2, where -1 marks an unsupported genre.
 */
package com.zaldetra.truesight.api.util;

public class MFDConstants {
    public static final String MFD_ATTR_UNIQUE_NAME = "MFD";
    public static final String MFDTIMESTAMP_ATTR_UNIQUE_NAME = "MFDTIMESTAMP";

    //
    // MFD-State
    //
    public static final int MFD_STATE_NOTSET = 0;
    public static final int MFD_STATE_SET = 1;
    public static final int MFD_STATE_SERVER_SET = 2;

    public static final int MO_GENRE_UNSUPPORTED = -1;

    public static final int MO_GENRE_PATROL_AGENT = 0;
    public static final int MO_GENRE_DEVICE = 1;
    public static final int MO_GENRE_PATROL_INSTANCE = 2;
}
