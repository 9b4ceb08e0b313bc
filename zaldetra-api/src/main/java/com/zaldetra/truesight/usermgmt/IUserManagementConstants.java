/*
 * Shared string names for user account and user management.
 */
package com.zaldetra.truesight.usermgmt;

public interface IUserManagementConstants {
    public static final String USER_ACCOUNT = "UserAccount";
    public static final String USER_MANAGEMENT = "UserManagement";
}
