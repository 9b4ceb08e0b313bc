/*
 * Maps a saved, named filter row in ADVANCED_FILTER for one user within one tenant. Its criteria
 * are held as plain string columns plus a child list of AdvFilterCondition rows. Under the unique
 * constraint, a user can reuse a filter name only in another tenant. Conditions are attached
 * through the ADVFILTERID join column, and the cascade makes them follow the filter through every
 * persistence operation.
 */
package com.zaldetra.truesight.api.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

@Entity
@Table(
		name = "ADVANCED_FILTER",
		uniqueConstraints = @UniqueConstraint(name = "UK_NAME_USERNAME_TENANTNAME", columnNames = {"USER_NAME", "TENANT_NAME", "NAME" })
)
public class AdvFilter implements Serializable {
	
	// Assigned by the database on insert under IDENTITY, so it stays null on a new instance until
	// the entity is persisted and flushed.
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name = "ADVFILTERID", nullable = false)
	private Integer advFilterID;

	// User, tenant and name are all required, and together they form UK_NAME_USERNAME_TENANTNAME,
	// so saving a second filter with the same three values is rejected by the database.
	@Column(name = "USER_NAME", nullable = false, length = 256)
	private String user_name;

	@Column(name = "TENANT_NAME", nullable = false, length = 256)
	private String tenant_name;

	@Column(name = "NAME", nullable = false, length = 256)
	private String name;

	@Column(name = "EVENTCLASS", length = 256)
	private String eventClass;

	@Column(name = "STATUS", length = 256)
	private String status;

	@Column(name = "SEVERITY", length = 256)
	private String severity;

	// Application, service, groups, devices and monitors allow 1024 characters, against 256 for
	// the other text columns.
	@Column(name = "APPLICATION", length = 1024)
	private String application;

	@Column(name = "SERVICE", length = 1024)
	private String service;

	@Column(name = "GROUPS", length = 1024)
	private String groups;

	@Column(name = "DEVICES", length = 1024)
	private String devices;

	@Column(name = "MONITORS", length = 1024)
	private String monitors;

	@Column(name = "GLOBAL_FILTER")
	private Integer global_filter;
	
	@Column(name = "FILTER_TYPE")
	private Integer filter_type;

	@Column(name = "OBJECT_TYPE",length = 256)
	private String objectType;
	
	// Static, so JPA does not persist it. Each value is built with new Integer and so is a
	// distinct object from a boxed literal; compare against it with equals, not ==.
	public static Integer EVENT_FILTER = new Integer(1);
	public static Integer DEVICE_FILTER = new Integer(2);
	
	// Lazy, so the list is loaded on first access and needs an open persistence context at that
	// point. CascadeType.ALL carries persist, merge, remove, refresh and detach to every condition
	// in the list. No ordering is declared, so element order is not tied to condition_order.
	@OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @JoinColumn(name = "ADVFILTERID")
    private List<AdvFilterCondition> filterConditions = new ArrayList<AdvFilterCondition>();
	
	

	public List<AdvFilterCondition> getFilterConditions() {
		return filterConditions;
	}

	// Replaces the list reference itself; with cascade ALL, the conditions in the new list are the
	// ones persisted or merged along with this filter.
	public void setFilterConditions(List<AdvFilterCondition> filterConditions) {
		this.filterConditions = filterConditions;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public Integer getFilter_type() {
		return filter_type;
	}

	public void setFilter_type(Integer filter_type) {
		this.filter_type = filter_type;
	}

	public Integer getAdvFilterID() {
		return advFilterID;
	}

	public void setAdvFilterID(Integer advFilterID) {
		this.advFilterID = advFilterID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEventClass() {
		return eventClass;
	}

	public void setEventClass(String eventClass) {
		this.eventClass = eventClass;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSeverity() {
		return severity;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getGroups() {
		return groups;
	}

	public void setGroups(String groups) {
		this.groups = groups;
	}

	public String getDevices() {
		return devices;
	}

	public void setDevices(String devices) {
		this.devices = devices;
	}

	public String getMonitors() {
		return monitors;
	}

	public void setMonitors(String monitors) {
		this.monitors = monitors;
	}

	public Integer getGlobal_filter() {
		return global_filter;
	}

	public void setGlobal_filter(Integer global_filter) {
		this.global_filter = global_filter;
	}

	public String getTenant_name() {
		return tenant_name;
	}

	public void setTenant_name(String tenant_name) {
		this.tenant_name = tenant_name;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	
	// Reads only scalar fields and never filterConditions, so logging a detached filter does not
	// touch the lazy list; objectType and global_filter are not printed.
	public String toString() {
		return "advFilterID: " + this.advFilterID + ",name:" + this.name + ",user_name:" + this.user_name
				+ ",tenant_name:" + this.tenant_name + ",groups:" + this.groups + ",status:" + this.status + ",severity:" + this.severity
				+ ",eventclass:" + this.eventClass + ",application:" + this.application + ",service:" + this.service + ",devices:" + this.devices
				+ ",monitors:" + this.monitors + ",filter_type:" + this.filter_type;
	}
}
