/*
 * Entity kinds that key entity events and per-type listener registrations.
 */
package com.zaldetra.truesight.usermgmt.entity;

public enum EntityType
{
	USER,
	USER_GROUP;
}
