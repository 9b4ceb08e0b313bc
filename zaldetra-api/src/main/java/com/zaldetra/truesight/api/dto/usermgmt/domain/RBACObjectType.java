/*
 * Enumerates the kinds of object that RBAC access rules can refer to, such as devices, groups and
 * services.
 */
package com.zaldetra.truesight.api.dto.usermgmt.domain;

import java.io.Serializable;

/**
 * 
 * enum Describing the RBAC object Types
 *
 */
public enum RBACObjectType implements Serializable{
	DEVICE, GROUP , USERGROUP, APPLICATION, SLO, REPORT, SOLUTION, MOPOLICYCONFIGTYPE, ACL, VIEW, EVENTFOLDER, COMPONENTFOLDER,MONITORGROUP, CI,  EVENTGROUP, SERVICE
}
