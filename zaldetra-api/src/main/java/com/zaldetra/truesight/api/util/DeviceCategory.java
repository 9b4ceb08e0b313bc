/*
 * Maps numeric device category ids to display labels through one enum constant per category. Each
 * constant holds a fixed id and label, and getCategoryName(int) looks up a label from an id by
 * scanning every constant. The ids run from 1 to 66 with gaps, so some numbers in that range have
 * no category.
 */
package com.zaldetra.truesight.api.util;

/**
 * Enumeration for device categories
 */
public enum DeviceCategory {
	ROUTER(1, "Router"),
	HUB(2, "Hub"),
	SWITCH(3, "Switch"),
	PRINTER(4, "Printer"),
	REPEATER(5, "Repeater"),
	WORKSTATION(6, "Workstation"),
	NTSERVER(8, "NT Server"),
	SERVER(10, "Server"),
	PRINETSERVER(12, "Print Server"),
	RMONPROBE(13, "Rmon Probe"),
	WEBSERVER(14, "WebServer"),
	DBSERVER(15, "DBServer"),
	MAILSERVER(16, "MailServer"),
	FIREWALL(17, "Firewall"),
	OTHERS(18, "Other"),
	APPSERVER(19, "AppServer"),
	DEDICATEDAGENT(20, "DedicatedAgent"),
	REMOTEAGENT(21, "RemoteAgent"),
	STORAGE(22, "Storage"),
	LAYER_3_SWITCH(23, "Layer 3 Switch"),
	CENTRAL_OFFICE_SWITCH(24, "Central Office Switch"),
	ACCESS_SERVER(25, "Access Server"),
	I_O(26, "I/O"),
	WEB_CACHING(27, "Web Caching"),
	MANAGEMENT(28, "Management"),
	BLOCK_SERVER(29, "Block Server"),
	FILE_SERVER(30, "File Server"),
	MOBILE_USER_DEVICE(31, "Mobile User Device"),
	BRIDGE_OR_EXTENDER(32, "Bridge/Extender"),
	GATEWAY(34, "Gateway"),
	LOADBALANCER(35, "LoadBalancer"),
	MAINFRAME(36, "Mainframe"),
	SANSWITCH(37, "SANSwitch"),
	SANHUB(38, "SANHub"),
	SANBRIDGE(39, "SANBridge"),
	SANROUTER(40, "SANRouter"),
	SANDIRECTOR(41, "SANDirector"),
	RAIDSTORAGEDEVICE(42, "RAIDStorageDevice"),
	VIRTUAL_TAPE_LIBRARY(43, "Virtual Tape Library"),
	JBOD(44, "JBOD"),
	STORAGESUBSYSTEM(45, "StorageSubsystem"),
	STORAGE_VIRTUALIZER(46, "Storage Virtualizer"),
	MEDIA_LIBRARY(47, "Media Library"),
	EXTENDERNODE(48, "ExtenderNode"),
	NAS_HEAD(49, "NAS Head"),
	SELFCONTAINED_NAS(50, "Self-contained NAS"),
	UPS(51, "UPS"),
	IP_PHONE(52, "IP Phone"),
	MANAGEMENT_CONTROLLER(53, "Management Controller"),
	CHASSIS_MANAGER(54, "Chassis Manager"),
	HOSTBASED_RAID_CONTROLLER(55, "Host-based RAID controller"),
	STORAGE_DEVICE_ENCLOSURE(56, "Storage Device Enclosure"),
	DESKTOP(57, "Desktop"),
	LAPTOP(58, "Laptop"),
	VIRTUAL_LIBRARY_SYSTEM(59, "Virtual Library System"),
	BLADE_SYSTEM(60, "Blade System"),
	BLADE_SERVER(61, "Blade Server"),
	VPN_CONCENTRATOR(62, "VPN Concentrator"),
	PROXY_SERVER(63, "Proxy Server"),
	LAYER_3_PROXY_SERVER(64, "Layer 3 Proxy Server"),
	WAN_ACCELERATOR(65, "WAN Accelerator"),
	SAN_PROCESSOR(66, "SAN Processor");
						
	/**
	 * Each constant has its own id, but the ids are not contiguous: 7, 9, 11 and 33 belong to no
	 * constant.
	 */
	private int categoryId;
	/**
	 * This is the human-readable label, which is not the constant's name; for example, I_O has the
	 * label "I/O" and NTSERVER has "NT Server".
	 */
	private String categoryName;

	DeviceCategory(int categoryId, String categoryName) {
		this.categoryId = categoryId;
		this.categoryName = categoryName;
	}
	
	public int getCategoryId() {
		return this.categoryId;
	}
	
	public String getCategoryName() {
		return this.categoryName;
	}
	
	/**
	 * The receiver is never read, so any constant gives the same answer; for example,
	 * ROUTER.getCategoryName(13) and UPS.getCategoryName(13) both return "Rmon Probe", while a gap
	 * id such as 7 gives null.
	 */
	public String getCategoryName(int categoryId) {
		// Linear search over the enum values; returns null if no category has this id
		String categoryName = null;
		// Because ids are unique, stopping at the first match cannot hide a second constant with
		// the same id.
		for (DeviceCategory category : DeviceCategory.values()) {
			if (categoryId == category.getCategoryId()) {
				categoryName = category.getCategoryName();
				break;
			}
		}
		return categoryName;
	}
}
