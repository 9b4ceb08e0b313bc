/*
 * Defines the built-in device types, each pairing an id, a display name, an entity name from
 * DeviceEntityConstants, a hierarchy index and a TYPE group. A static block runs after all
 * constants exist and indexes every constant in two TreeMaps, one by display name and one by
 * entity name. deviceType tries the name map and then the entity map, while deviceTypeByEntity
 * uses only the entity map. addNewDeviceType lets ExtendedDeviceType instances join the same maps,
 * which is why lookups return DeviceTypeIntf rather than DeviceType.
 */
package com.zaldetra.truesight.api.util;

import java.util.Map;
import java.util.TreeMap;

public enum DeviceType implements DeviceTypeIntf {
	/* ***********************************
	 * Generic Domain
	 * *********************************** */
	DEFAULT		(0,  "Server",					"Default", 							1, TYPE.DEFAULT)
	,ESX_HOST	(1,  "Host Server", 			DeviceEntityConstants.ESX_HOST_NAME, 		2, TYPE.VMWARE)
	,VIRTUAL_MACHINE (2, "Virtual Machine",		DeviceEntityConstants.VIRTUAL_MACHINE_NAME, 	1, TYPE.VMWARE)
	,VIRTUAL_CENTER	(3,  "Virtual Center",		DeviceEntityConstants.VIRTUAL_CENTER_NAME,	3, TYPE.VMWARE)
	
	/* ***********************************
	 * XEN Domain
	 * *********************************** */
	,XEN_HOST			(11, "XEN-Host System", DeviceEntityConstants.XEN_HOST_NAME, 	2, TYPE.XEN)
	,XEN_MASTER_SERVER  (13, "XEN-Master Server", DeviceEntityConstants.XEN_MASTER_SERVER_NAME, 3, TYPE.XEN)
	,XEN_VIRTUAL_MACHINE(12, "XEN-Virtual Machine", DeviceEntityConstants.XEN_VIRTUAL_MACHINE_NAME, 1, TYPE.XEN)

	/* ***********************************
	 * vBlock Domain
	 * *********************************** */	
	,VBLOCK_ESX				(21, "ESX Host Server",		DeviceEntityConstants.VBLOCK_ESX_NAME, 			1, TYPE.UCS)
	,VBLOCK_VIRTUAL_MACHINE (22, "Virtual Machine",		DeviceEntityConstants.VBLOCK_VIRTUAL_MACHINE_NAME, 1, TYPE.UCS)
	,VBLOCK_SWITCH			(23, "Switch",				DeviceEntityConstants.VBLOCK_SWITCH_NAME, 			1, TYPE.UCS)
	,VBLOCK_STORAGE			(24, "Storage",				DeviceEntityConstants.VBLOCK_STORAGE_NAME, 		1, TYPE.UCS)
	,VBLOCK_CHASSIS			(25, "Chassis",				DeviceEntityConstants.VBLOCK_CHASSIS_NAME, 		1, TYPE.UCS)
	,VBLOCK_BLADE			(26, "Blade",				DeviceEntityConstants.VBLOCK_BLADE_NAME, 			1, TYPE.UCS)
	,VBLOCK_ENV				(27, "vBlock Environment",	DeviceEntityConstants.VBLOCK_ENV_NAME, 			1, TYPE.UCS)

	/* ***********************************
	 * AIX Domain
	 * *********************************** */	
	,AIX_BOX			(31, "AIX System", 				DeviceEntityConstants.AIX_BOX_NAME,			1, TYPE.AIX)		
	,AIX_HARD_PARTITION	(32, "AIX Hard Partition", 		DeviceEntityConstants.AIX_HARD_PARTITION_NAME, 2, TYPE.AIX)
	,AIX_POOL			(33, "AIX Pool",                DeviceEntityConstants.AIX_POOL_NAME,           3, TYPE.AIX)
	,AIX_LPAR			(34, "AIX Logical Partition",   DeviceEntityConstants.AIX_LPAR_NAME,           4, TYPE.AIX)
	,AIX_WPAR			(35, "AIX Workload Partition", 	DeviceEntityConstants.AIX_WPAR_NAME,			3, TYPE.AIX)

	/* ***********************************
	 * Solaris Domain
	 * *********************************** */	
	,SOL_SYSTEM	(41, "Solaris System", 			DeviceEntityConstants.SOL_SYSTEM_NAME,			1, TYPE.SOLARIS)	
	,SOL_FRAME	(42, "Solaris Frame", 			DeviceEntityConstants.SOL_FRAME_NAME, 			2, TYPE.SOLARIS)
	,SOL_ZONE	(43, "Solaris Zone", 			DeviceEntityConstants.SOL_ZONE_NAME,			3, TYPE.SOLARIS)
	,SOL_LDOM	(44, "Solaris Logical Domain", 	DeviceEntityConstants.SOL_LDOM_NAME,			2, TYPE.SOLARIS)

	/* ***********************************
	 * REDHAT Domain
	 * *********************************** */	
	,REDHAT_KVM_HOST (51, "REDHAT KVM Host",	DeviceEntityConstants.REDHAT_KVM_HOST_NAME,			2, TYPE.REDHAT)	
	,REDHAT_KVM_GUEST_INSTANCE (52, "REDHAT KVM Guest Instance", DeviceEntityConstants.REDHAT_KVM_GUEST_INSTANCE_NAME, 1, TYPE.REDHAT)
	,REDHAT_XEN_HOST (53, "REDHAT XEN Host",	DeviceEntityConstants.REDHAT_XEN_HOST_NAME,		3, TYPE.REDHAT)
	,REDHAT_VM		(54, "REDHAT Virtual Machine",DeviceEntityConstants.REDHAT_VM_NAME,			2, TYPE.REDHAT)
	
	/* ***********************************
	 * HP Domain
	 * *********************************** */	
	,HP_SYSTEM	(61, "HP System", 			DeviceEntityConstants.HP_SYSTEM_NAME,		1, TYPE.HP)
	,HP_NPAR	(62, "HP Hard Parttion", 	DeviceEntityConstants.HP_NPAR_NAME, 		1, TYPE.HP)
	,HP_VPAR	(63, "HP Host",				DeviceEntityConstants.HP_VPAR_NAME,		1, TYPE.HP)
	,HP_INT_VM	(64, "HP Virtual Machine",	DeviceEntityConstants.HP_INT_VM_NAME,		1, TYPE.HP)
	,HP_INT_HOST (65, "HP Integrity Host",	DeviceEntityConstants.HP_INT_HOST_NAME,	1, TYPE.HP)

	/* ***********************************
	 * MICROSOFT Domain
	 * *********************************** */	
	,MS_HOST	(71, "Microsoft Host", DeviceEntityConstants.MS_HOST_NAME,	2, TYPE.MICROSOFT)
	,MS_VM		(72, "Microsoft Virtual Machine", DeviceEntityConstants.MS_VM_NAME, 	1, TYPE.MICROSOFT);
	

	/**
	 * This map is keyed by display name. When two constants share a name, the later put wins; for
	 * example, "Virtual Machine" maps to VBLOCK_VIRTUAL_MACHINE, not VIRTUAL_MACHINE.
	 */
	private static Map<String, DeviceTypeIntf> map = new TreeMap<String, DeviceTypeIntf> ();
	/**
	 * This map is keyed by entity name, with the same rule that later entries win: "HP.VPAR.Host"
	 * maps to HP_VPAR and "Place-holder" maps to SOL_FRAME.
	 */
	private static Map<String, DeviceTypeIntf> entityMap = new TreeMap<String, DeviceTypeIntf> ();
	static {
		// values() returns the constants in declaration order, and that order decides which
		// constant keeps a key that is shared.
		for (DeviceType dt : values ()) {
			map.put (dt.getName (), dt);
			entityMap.put (dt.getEntityName (), dt);
		}
	}
	
	/**
	 * Matching is exact and case-sensitive. Because the display name is tried first, "AIX Pool",
	 * which is both a name and an entity name, resolves through the name map.
	 */
	public static DeviceTypeIntf deviceType (String deviceType) {
		DeviceTypeIntf dType = null;
		try {
			dType = map.get (deviceType);
			if (null == dType) dType = entityMap.get (deviceType);
		} catch (Exception ex) {
			dType = entityMap.get (deviceType);
		}
		return dType;
	}
	
	public static DeviceTypeIntf deviceTypeByEntity (String entityType) {
		return entityMap.get (entityType);
	}
	
	/**
	 * The first registration of a key wins, so an extended type never displaces a built-in or an
	 * earlier extension under an existing key. It can still be added under its other key if that
	 * one is free.
	 */
	public static void addNewDeviceType (ExtendedDeviceType devType) {
		if (!map.containsKey (devType.getName ())) map.put (devType.getName (), devType);
		if (!entityMap.containsKey (devType.getEntityName ())) entityMap.put (devType.getEntityName (), devType);
	}
	
	/**
	 * The id is unique among the constants and grouped by tens per domain, but it does not follow
	 * declaration order (XEN_MASTER_SERVER 13 comes before XEN_VIRTUAL_MACHINE 12), and no lookup
	 * by id exists here.
	 */
	private int id;
	private String name;
	private String entityName;
	/**
	 * Among the built-in constants this ranges from 1 to 4 and repeats within a group; for
	 * example, AIX_POOL and AIX_WPAR both have 3.
	 */
	private int hierarchyIndex;
	private TYPE type;
	
	private DeviceType (int id, String name, String entityName, int hierarchyIndex, TYPE type) {
		this.id = id;
		this.name = name;
		this.entityName = entityName;
		this.hierarchyIndex = hierarchyIndex;
		this.type = type;
	}

	@Override
	public int getId () {
		return id;
	}

	@Override
	public String getName () {
		return name;
	}

	@Override
	public String getEntityName () {
		return entityName;
	}

	@Override
	public TYPE getType () {
		return type;
	}
	
	/**
	 * This returns the display name, so valueOf(toString()) fails. deviceType(toString()) also
	 * does not always round-trip: VIRTUAL_MACHINE comes back as VBLOCK_VIRTUAL_MACHINE.
	 */
	@Override
	public String toString () {
		return name;
	}

	@Override
	public int getHierarchyIndex() {
		return hierarchyIndex;
	}

	/**
	 * Among the constants only DEFAULT carries TYPE.DEFAULT, so this is true for that one constant
	 * alone.
	 */
	public boolean isDefault() {
		return (TYPE.DEFAULT == this.getType());
	}
}
