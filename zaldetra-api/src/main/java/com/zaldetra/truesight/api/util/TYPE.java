/*
 * Nine fixed constants, with DEFAULT first at ordinal zero.
 */
package com.zaldetra.truesight.api.util;

public enum TYPE {
	DEFAULT,VMWARE,UCS,XEN,AIX,REDHAT,SOLARIS,HP,MICROSOFT
}
