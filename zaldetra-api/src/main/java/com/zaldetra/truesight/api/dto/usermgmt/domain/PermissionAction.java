/*
 * Lists the permission levels. toString gives a display label while getValue gives the constant
 * name, so EDITONLY shows as "Edit Only" but getValue returns "EDITONLY".
 */
package com.zaldetra.truesight.api.dto.usermgmt.domain;

import java.io.Serializable;

/**
 *  PermissionAction enum 
 *
 */
public enum PermissionAction implements Serializable{
    EDIT {
        @Override
        public String toString() {
            return "Edit";
        }
    },
    EDITONLY {
        @Override
        public String toString() {
            return "Edit Only";
        }
    },
    VIEW {
        @Override
        public String toString() {
            return "View";
        }
    };

    
    public String getValue() {
        return this.name();
    }
}
