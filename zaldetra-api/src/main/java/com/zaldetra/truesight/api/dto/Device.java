/*
 * Maps one row of the device table through JPA, keeping id, names, address, description,
 * timestamps, favourite flag and tenant as columns, while type, category, parent host, mfd values
 * and associated TSMOKey entries live only in memory. setDnsName stores names in lower case, and
 * equals and hashCode depend only on deviceID and that dnsName. The associated keys sit in a
 * CopyOnWriteArrayList that the constructor creates and addProviderDevice recreates if a setter
 * cleared it, so readers can iterate while others add or remove.
 */
package com.zaldetra.truesight.api.dto;

import com.zaldetra.truesight.api.dto.im.TSMOKey;
import com.zaldetra.truesight.api.util.DeviceCategory;
import com.zaldetra.truesight.api.util.DeviceType;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "device")
public class Device implements Serializable {

	private static final long serialVersionUID = -2711448108673867561L;

	/**
	 * Filled by the database identity column on insert; before that it is 0, so two unsaved
	 * devices with the same dnsName are equal under equals.
	 */
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name="deviceid", nullable=false)
	private int deviceID;

	/**
	 * The nullable=false rule lives only in the mapping; the setters for these columns accept
	 * null.
	 */
	@Column(name="displayname", nullable=false, length=256)
	private String deviceDisplayName;

	@Column(name="dnsname", nullable=false, length=256)
	private String dnsName;

	@Column(name="ipaddress", nullable=false, length=256)
	private String ipAddress;

	@Column(name="description", nullable=false, length=256)
	private String deviceDescription;

	@Column(name="createtimestamp", nullable=false)
	private long createTime;

	@Column(name="updatetimestamp", nullable=false)
	private long lastModifiedTime;

	@Column(name="isfavourite", nullable=false)
	private boolean isFavourite;
	
	@Column(name = "tenantid", length = 256)
        private String tenantid;
	
	/**
	 * In-memory defaults; the getters below also fall back to DEFAULT and SERVER if a setter
	 * stores null.
	 */
	@Transient private DeviceType deviceType = DeviceType.DEFAULT;

	@Transient private DeviceCategory category = DeviceCategory.SERVER;

	/**
	 * Boxed Integer starting at 0, so a caller may set null and getParentHostId then returns null.
	 */
	@Transient private Integer parentHostId = 0;
	
	@Transient private int mfdStatus = 0;

	@Transient private int mfdTimestamp;

	@Transient private CopyOnWriteArrayList<TSMOKey> assocDeviceMOKeys;

	/**
	 * Creating the list here means getAssocDeviceMOKeys on a new device returns an empty list, not
	 * null.
	 */
	public Device() {
		assocDeviceMOKeys = new CopyOnWriteArrayList<>();
	}

	public int getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}

	public String getDeviceDisplayName() {
		return deviceDisplayName;
	}

	public void setDeviceDisplayName(String deviceDisplayName) {
		this.deviceDisplayName = deviceDisplayName;
	}

	public String getDnsName() {
		return dnsName;
	}

	/**
	 * Lower-cases the name, e.g. "Web01.Corp.LOCAL" becomes "web01.corp.local", so names differing
	 * only in case compare equal; a null argument is ignored and the previous name stays.
	 */
	public void setDnsName(String dnsName) {
		if (dnsName != null) {
			this.dnsName = dnsName.toLowerCase();
		}
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getDeviceDescription() {
		return deviceDescription;
	}

	public void setDeviceDescription(String deviceDescription) {
		this.deviceDescription = deviceDescription;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}
	public boolean isFavourite() {
		return isFavourite;
	}

	public void setFavourite(boolean isFavourite) {
		this.isFavourite = isFavourite;
	}
	public int getMfdStatus() {
		return mfdStatus;
	}

	public void setMfdStatus(int mfdStatus) {
		this.mfdStatus = mfdStatus;
	}

	public int getMfdTimestamp() {
		return mfdTimestamp;
	}

	public void setMfdTimestamp(int mfdTimestamp) {
		this.mfdTimestamp = mfdTimestamp;
	}

	/**
	 * Returns the live list, so changes made by the caller affect this device.
	 */
	public CopyOnWriteArrayList<TSMOKey> getAssocDeviceMOKeys() {
		return assocDeviceMOKeys;
	}

	public void setAssocDeviceMOKeys(CopyOnWriteArrayList<TSMOKey> assocDeviceMOKeys) {
		this.assocDeviceMOKeys = assocDeviceMOKeys;
	}
	/**
	 * Appends without a duplicate check, so adding the same key twice leaves two entries; each add
	 * copies the backing array.
	 */
	public void addProviderDevice(TSMOKey moKey) {

		if (assocDeviceMOKeys == null) {
			assocDeviceMOKeys = new CopyOnWriteArrayList<TSMOKey>();
		}
		assocDeviceMOKeys.add(moKey);
	}

	/**
	 * Removes the first entry equal to moKey under TSMOKey.equals; a null list or an absent key
	 * leaves things unchanged.
	 */
	public void removeProviderDevice(TSMOKey moKey) {

		if (assocDeviceMOKeys == null)
			return;

		assocDeviceMOKeys.remove(moKey);
	}
	
    /**
     * @return the tenantid
     */
    public String getTenantid() {
        return tenantid;
    }

    /**
     * @param tenantid the tenantid to set
     */
    public void setTenantid(String tenantid) {
        this.tenantid = tenantid;
    }

	/**
	 * Substitutes DEFAULT when null was stored, while toString prints the raw field.
	 */
	public DeviceType getDeviceType() {
		return deviceType == null ? DeviceType.DEFAULT : deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public DeviceCategory getCategory() {
		return category == null ? DeviceCategory.SERVER : category;
	}

	public void setCategory(DeviceCategory category) {
		this.category = category;
	}

	public Integer getParentHostId() {
		return parentHostId;
	}

	public void setParentHostId(Integer parentHostId) {
		this.parentHostId = parentHostId;
	}

	@Override
	public String toString(){
		return "Device [deviceID=" + deviceID + ", deviceDisplayName=" + deviceDisplayName + ", dnsName="
				+ dnsName + ", ipAddress=" + ipAddress + ", deviceDescription=" + deviceDescription + ", createTime="
				+ createTime + ", lastModifiedTime=" + lastModifiedTime + ", isFavourite=" + isFavourite
				+ ", tenantid=" + tenantid + ", deviceType=" + deviceType + ", category=" + category
				+ ", parentHostId=" + parentHostId  + ", mfdStatus=" + mfdStatus + ", mfdTimestamp="
				+ mfdTimestamp + ", assocDeviceMOKeys=" + assocDeviceMOKeys + "]";
	}

    /**
     * Combines deviceID and dnsName with prime 31; e.g. deviceID 5 and a null dnsName give 31 *
     * (31 * 1 + 5) + 0 = 1116.
     */
    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + deviceID;
		result = prime * result + ((dnsName == null) ? 0 : dnsName.hashCode());
		return result;
	}

	/**
	 * The getClass comparison means a subclass instance never equals a plain Device, and the same
	 * two fields as hashCode decide the rest.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Device other = (Device) obj;
		if (deviceID != other.deviceID)
			return false;
		if (dnsName == null) {
			if (other.dnsName != null)
				return false;
		} else if (!dnsName.equals(other.dnsName))
			return false;
		return true;
	}
}
