package com.zaldetra.truesight.api.util;

/**
 * Each flag is a distinct power of two, so a group type may combine several with OR and test each
 * with AND, e.g. 6 = service + rule-based.
 */
public interface GroupConstants {
    // Group type bit masks
    public static final int TYPE_HIDDEN_BIT = 1; // 0x01
    public static final int TYPE_SERVICE_BIT = 2; // 0x02
    public static final int TYPE_RULE_BASED_BIT = 4; // 0x04
    public static final int TYPE_AUTOSYNC_BIT = 8; // 0x08
    public static final int MARK_AS_DELETED_FROM_TARGET_BIT = 16; // 0x10
    public static final int DISCOVERED_BECAME_UNAVAILABLE_BIT = 32; // 0x20
    public static final int TYPE_TECHNICAL_SERVICE_BIT = 64; //0x40

}
