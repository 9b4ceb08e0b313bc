/*
 * Defines three parallel constant tables for device types: a string code, an int ID and a display
 * label for each kind of host, virtual machine, partition or appliance. Each string code is the
 * decimal text of its int ID, so ESX_HOST "1" and ESX_HOST_ID 1 name the same type. The tens digit
 * groups a platform family: 0 for the default and VMware types, then 1 XEN, 2 vBlock, 3 AIX, 4
 * Solaris, 5 Red Hat, 6 HP and 7 Microsoft.
 */
package com.zaldetra.truesight.api.util;

/**
 * Holds only constants, so a class that implements it can use every name below without qualifying
 * it.
 */
public interface DeviceTypeConstants {

	/**
	 * VMWare related constants starts here
	 */
	// Device types for VMWare devices
	public static final String DEFAULT = "0";
	/**
	 * The default and VMware codes fill 0 to 3 of the zero block; each family keeps to its own
	 * tens block, which leaves at most ten codes per family before reaching the next one.
	 */
	public static final String ESX_HOST = "1";
	public static final String VIRTUAL_MACHINE = "2";
	public static final String VIRTUAL_CENTER = "3";

	// Device types for XEN devices
	public static final String XEN_HOST = "11";
	/**
	 * XEN codes start at 11, so the one-digit VMware codes and these never collide.
	 */
	public static final String XEN_VIRTUAL_MACHINE = "12";
	public static final String XEN_MASTER_SERVER = "13";

	// Device types for vBlock devices
	public static final String VBLOCK_ESX = "21";
	/**
	 * vBlock is the largest family, with seven codes from 21 to 27.
	 */
	public static final String VBLOCK_VIRTUAL_MACHINE = "22";
	public static final String VBLOCK_SWITCH = "23";
	public static final String VBLOCK_STORAGE = "24";
	public static final String VBLOCK_CHASSIS = "25";
	public static final String VBLOCK_BLADE = "26";
	public static final String VBLOCK_ENV = "27";

	// Device types for AIX devices
	public static final String AIX_BOX = "31";
	/**
	 * AIX uses 31 to 35; the same numbers recur as AIX_*_ID below.
	 */
	public static final String AIX_HARD_PARTITION = "32";
	public static final String AIX_POOL = "33";
	public static final String AIX_LPAR = "34";
	public static final String AIX_WPAR = "35";

	// Solaris server
	public static final String SOL_SYSTEM = "41";
	/**
	 * Solaris uses 41 to 44.
	 */
	public static final String SOL_FRAME = "42";
	public static final String SOL_ZONE = "43";
	public static final String SOL_LDOM = "44";

	// Red Hat KVM
	public static final String REDHAT_KVM_HOST = "51";
	/**
	 * Red Hat uses 51 to 54.
	 */
	public static final String REDHAT_KVM_GUEST_INSTANCE = "52";
	public static final String REDHAT_XEN_HOST = "53";
	public static final String REDHAT_VM = "54";

	// HP support
	// Device types for HP devices
	public static final String HP_SYSTEM = "61";
	/**
	 * HP uses 61 to 65.
	 */
	public static final String HP_NPAR = "62";
	public static final String HP_VPAR = "63";
	public static final String HP_INT_VM = "64";
	public static final String HP_INT_HOST = "65";
	
	/**
	 * Microsoft codes 71 and 72 have no section comment but follow the same tens-block pattern.
	 */
	public static final String MS_HOST = "71";
	public static final String MS_VM = "72";
	
	

	/**
	 * Integer forms of the string codes above; each pair must stay equal, since for example
	 * VIRTUAL_MACHINE "2" and VIRTUAL_MACHINE_ID 2 describe one device type.
	 */
	public static final int DEFAULT_ID = 0;
	public static final int ESX_HOST_ID = 1;
	public static final int VIRTUAL_MACHINE_ID = 2;
	public static final int VIRTUAL_CENTER_ID = 3;

	/**
	 * Same XEN block as the string codes, 11 to 13.
	 */
	public static final int XEN_HOST_ID = 11;
	public static final int XEN_VIRTUAL_MACHINE_ID = 12;
	public static final int XEN_MASTER_SERVER_ID = 13;

	/**
	 * Same vBlock block, 21 to 27.
	 */
	public static final int VBLOCK_ESX_ID = 21;
	public static final int VBLOCK_VIRTUAL_MACHINE_ID = 22;
	public static final int VBLOCK_SWITCH_ID = 23;
	public static final int VBLOCK_STORAGE_ID = 24;
	public static final int VBLOCK_CHASSIS_ID = 25;
	public static final int VBLOCK_BLADE_ID = 26;
	public static final int VBLOCK_ENV_ID = 27;

	public static final int AIX_BOX_ID = 31;
	public static final int AIX_HARD_PARTITION_ID = 32;
	public static final int AIX_POOL_ID = 33;
	public static final int AIX_LPAR_ID = 34;
	public static final int AIX_WPAR_ID = 35;

	public static final int SOL_SYSTEM_ID = 41;
	public static final int SOL_FRAME_ID = 42;
	public static final int SOL_ZONE_ID = 43;
	public static final int SOL_LDOM_ID = 44;

	/**
	 * Same Red Hat block, 51 to 54.
	 */
	public static final int REDHAT_KVM_HOST_ID = 51;
	public static final int REDHAT_KVM_GUEST_INSTANCE_ID = 52;
	public static final int REDHAT_XEN_HOST_ID = 53;
	public static final int REDHAT_VM_ID = 54;

	// HP support
	public static final int HP_SYSTEM_ID = 61;
	public static final int HP_NPAR_ID = 62;
	public static final int HP_VPAR_ID = 63;
	public static final int HP_INT_VM_ID = 64;
	public static final int HP_INT_HOST_ID = 65;
	
	//MS Host support
	public static final int MS_HOST_ID= 71;
	public static final int MS_VM_ID	=72;

	/**
	 * Display labels, one per ID; DEFAULT_NAME labels the fallback code 0 as a plain server.
	 */
	public static final String DEFAULT_NAME = "Server";
	public static final String ESX_HOST_NAME = "Host Server";
	public static final String VIRTUAL_MACHINE_NAME = "Virtual Machine";
	public static final String VIRTUAL_CENTER_NAME = "Virtual Center";

	public static final String XEN_HOST_NAME = "XEN-Host System";
	public static final String XEN_VIRTUAL_MACHINE_NAME = "XEN-Virtual Machine";
	public static final String XEN_MASTER_SERVER_NAME = "XEN-Master Server";

	public static final String VBLOCK_ESX_NAME = "ESX Host Server";
	/**
	 * This label equals VIRTUAL_MACHINE_NAME, so a label alone can't tell a vBlock guest from a
	 * VMware guest; use the ID when the family matters.
	 */
	public static final String VBLOCK_VIRTUAL_MACHINE_NAME = "Virtual Machine";
	public static final String VBLOCK_SWITCH_NAME = "Switch";
	public static final String VBLOCK_STORAGE_NAME = "Storage";
	public static final String VBLOCK_CHASSIS_NAME = "Chassis";
	public static final String VBLOCK_BLADE_NAME = "Blade";
	public static final String VBLOCK_ENV_NAME = "vBlock Environment";

	/**
	 * Every AIX label begins with "AIX", so these stay distinct from labels in other families.
	 */
	public static final String AIX_BOX_NAME = "AIX System";
	public static final String AIX_HARD_PARTITION_NAME = "AIX Hard Partition";
	public static final String AIX_POOL_NAME = "AIX Pool";
	public static final String AIX_LPAR_NAME = "AIX Logical Partition";
	public static final String AIX_WPAR_NAME = "AIX Workload Partition";

	public static final String SOL_SYSTEM_NAME = "Solaris System";
	public static final String SOL_FRAME_NAME = "Solaris Frame";
	public static final String SOL_ZONE_NAME = "Solaris Zone";
	public static final String SOL_LDOM_NAME = "Solaris Logical Domain";

	public static final String REDHAT_KVM_HOST_NAME = "REDHAT KVM Host";
	public static final String REDHAT_KVM_GUEST_INSTANCE_NAME = "REDHAT KVM Guest Instance";
	public static final String REDHAT_XEN_HOST_NAME = "REDHAT XEN Host";
	public static final String REDHAT_VM_NAME = "REDHAT Virtual Machine";

	// HP support
	public static final String HP_SYSTEM_NAME = "HP System";
	public static final String HP_NPAR_NAME = "HP Hard Parttion";
	public static final String HP_VPAR_NAME = "HP Host";
	public static final String HP_INT_VM_NAME = "HP Virtual Machine";
	public static final String HP_INT_HOST_NAME = "HP Integrity Host";
	
	//MS Host support
	public static final String MS_HOST_NAME = "Microsoft Host";
	public static final String MS_VM_NAME = "Microsoft Virtual Machine";

}
