/*
 * Maps one named event group to the EVENT_GROUP table, where the database allows each name only
 * once per user and tenant pair. The group owns its EventGroupCondition rows through a one-way
 * one-to-many keyed by the EVENTGROUPID column on the condition table. Loading a group fetches all
 * of its conditions, and every persistence operation on the group cascades to them. The
 * constructor starts with an empty condition list that a setter can replace.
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
@Table(name = "EVENT_GROUP", uniqueConstraints = @UniqueConstraint(name = "UK_NAME_USERNAME_TENANTNAME", columnNames = { "USER_NAME",
		"TENANT_NAME", "NAME" }))
public class EventGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	// Boxed Integer, so a group not yet inserted holds null until the identity column assigns a
	// value.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "EVENTGROUPID", nullable = false)
	private java.lang.Integer eventGroupID;

	@Column(name = "USER_NAME", nullable = false, length = 256)
	private String user_name;

	@Column(name = "TENANT_NAME", nullable = false, length = 256)
	private String tenant_name;

	@Column(name = "NAME", nullable = false, length = 256)
	private String name;

	// parentId and egScope lack nullable=false, so both may be null in the row.
	@Column(name = "PARENTID")
	private java.lang.Integer parentId;

	@Column(name = "EGSCOPE")
	private java.lang.Integer egScope;

	// No @OrderBy is declared, so the loaded list order is not tied to CONDITION_ORDER; to get
	// conditions in order, sort on that value.
	@OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@JoinColumn(name = "EVENTGROUPID")
	private List<EventGroupCondition> eventGroupConditions;

	public List<EventGroupCondition> getEventGroupConditions() {
		return eventGroupConditions;
	}

	// Initialize the list
	public EventGroup() {
		eventGroupConditions = new ArrayList<EventGroupCondition>();
	}

	/**
	 * @param filterConditionsi
	 *            the event group conditions to set
	 */
	public void setEventGroupConditions(
			List<EventGroupCondition> filterConditionsi) {
		// Stores the given list as is, null included, replacing the one built by the constructor.
		this.eventGroupConditions = filterConditionsi;
	}

	/**
	 * @return the eventGroupID
	 */
	public java.lang.Integer getEventGroupID() {
		return eventGroupID;
	}

	/**
	 * @param eventGroupID
	 *            the eventGroupID to set
	 */
	public void setEventGroupID(java.lang.Integer eventGroupID) {
		this.eventGroupID = eventGroupID;
	}

	/**
	 * @return the user_name
	 */
	public String getUser_name() {
		return user_name;
	}

	/**
	 * @param user_name
	 *            the user_name to set
	 */
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	/**
	 * @return the tenant_name
	 */
	public String getTenant_name() {
		return tenant_name;
	}

	/**
	 * @param tenant_name
	 *            the tenant_name to set
	 */
	public void setTenant_name(String tenant_name) {
		this.tenant_name = tenant_name;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the parentId
	 */
	public java.lang.Integer getParentId() {
		return parentId;
	}

	/**
	 * @param parentId
	 *            the parentId to set
	 */
	public void setParentId(java.lang.Integer parentId) {
		this.parentId = parentId;
	}

	public java.lang.Integer getEgScope() {
		return egScope;
	}

	public void setEgScope(Integer egScope) {
		this.egScope = egScope;
	}

	@Override
	public String toString() {
		// Leaves out the conditions, so printing a group does not walk the eagerly loaded list.
		return "eventGroupId: " + eventGroupID + ",name:" + name + ",parentId:"
				+ parentId + ",user_name:" + user_name + ",tenant_name:"
				+ tenant_name + ",scope: " + egScope;
	}
}
