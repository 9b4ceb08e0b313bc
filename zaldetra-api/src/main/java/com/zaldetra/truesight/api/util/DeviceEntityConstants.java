/*
 * Collects the entity-type name strings, mostly in dotted vendor.kind.role form, that DeviceType
 * attaches to its constants as entity names. DeviceType indexes these strings in its entity lookup
 * map, so two constants here that share a value become a single key there. Nothing is computed; an
 * implementing or referencing class only reads the values.
 */
package com.zaldetra.truesight.api.util;

public interface DeviceEntityConstants {
	/**
	 * DeviceType.DEFAULT uses the literal "Default" rather than this constant, so the two must be
	 * kept equal by hand.
	 */
	public static final String DEFAULT_ENT_NAME	= "Default";	// Default Entity Name
	
	
	// VmWare Entity Names
	public static final String ESX_HOST_NAME	= "VmWare.Host";
	/**
	 * These are matched exactly and case-sensitively by DeviceType's lookups, so changing a value
	 * changes which strings resolve to a device type.
	 */
	public static final String VIRTUAL_MACHINE_NAME	= "VmWare.Virtual_Machine";
	public static final String VIRTUAL_CENTER_NAME	= "VmWare.Virtual_Center";
	
	// Xen Domain Entity Names	
	public static final String XEN_HOST_NAME		= "Xen.Host";
	public static final String XEN_VIRTUAL_MACHINE_NAME	= "Xen.Virtual_Machine";
	public static final String XEN_MASTER_SERVER_NAME	= "Xen.Pool_Master";	

	// vBlock Domain Entity Names	
	public static final String VBLOCK_ESX_NAME				= "vBlock.ESX";
	public static final String VBLOCK_VIRTUAL_MACHINE_NAME	= "vBlock.Virtual_Machine";
	public static final String VBLOCK_SWITCH_NAME			= "vBlock.Switch";
	public static final String VBLOCK_STORAGE_NAME			= "vBlock.Storage";
	public static final String VBLOCK_CHASSIS_NAME			= "vBlock.Chassis";
	public static final String VBLOCK_BLADE_NAME			= "vBlock.Blade";
	public static final String VBLOCK_ENV_NAME				= "vBlock.Env";
	
	// AIX Domain Entity Names
	public static final String AIX_BOX_NAME				= "IBM.MG_SYS.Host";
	/**
	 * Unlike its neighbours this is not dotted, and it equals the display name of
	 * DeviceType.AIX_POOL, so "AIX Pool" is a key in both of DeviceType's maps.
	 */
	public static final String AIX_POOL_NAME				= "AIX Pool";
	public static final String AIX_HARD_PARTITION_NAME	= "IBM.Frame.Hard_Partition";
	public static final String AIX_LPAR_NAME				= "IBM.LPAR.Host";
	public static final String AIX_WPAR_NAME				= "IBM.WPAR.Virtual_Machine";

	// Solaris Domain Entity Names
	public static final String SOL_ZONE_NAME			= "Sun.ZONE.Virtual_Machine";
	public static final String SOL_LDOM_NAME			= "Sun.LDOM.Host";
	public static final String SOL_ZONE_HOST_NAME		= "Sun.Zone.Host";
	/**
	 * SOL_FRAME_NAME has the same value, so in DeviceType's entity map "Place-holder" resolves to
	 * SOL_FRAME, the one registered later.
	 */
	public static final String SOL_SYSTEM_NAME			= "Place-holder";		// Place-holder
	public static final String SOL_FRAME_NAME			= "Place-holder";		// Place-holder
	
	// REDHAT KVM Domain Entity Names
	public static final String REDHAT_KVM_HOST_NAME				= "RedHat.KVM.Host";
	public static final String REDHAT_KVM_GUEST_INSTANCE_NAME	= "RedHat.KVM.Virtual_Machine";
	
	// REDHAT XEN Domain Entity Names
	public static final String REDHAT_XEN_HOST_NAME		= "RedHat.Xen.Host";
	public static final String REDHAT_VM_NAME			= "RedHat.Xen.Virtual_Machine";
	
	// KVM Domain Entity Names
	public static final String KVM_HOST_NAME			= "KVM.Host";
	public static final String KVM_GUEST_INSTANCE_NAME	= "KVM.Virtual_Machine";
	
	// HP Domain Entity Names
	public static final String HP_SYSTEM_NAME			= "HP.VPAR.Host";
	public static final String HP_NPAR_NAME				= "HP.NPAR.Hard_Partition";
	/**
	 * This holds the same string as HP_SYSTEM_NAME, so an entity lookup of "HP.VPAR.Host" returns
	 * HP_VPAR, which overwrites HP_SYSTEM when the maps are filled in declaration order.
	 */
	public static final String HP_VPAR_NAME				= "HP.VPAR.Host";
	public static final String HP_INT_VM_NAME			= "HP.Integrity.Virtual_Machine";
	public static final String HP_INT_HOST_NAME			= "HP.Integrity.Host";

	// MS Hyper-V Domain Entity Names
	public static final String MS_HOST_NAME				= "Microsoft.Hyper-V.Host";
	public static final String MS_VM_NAME				= "Microsoft.Hyper-V.Virtual_Machine";
}
