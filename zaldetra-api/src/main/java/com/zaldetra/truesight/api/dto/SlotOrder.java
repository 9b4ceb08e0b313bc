/*
 * JPA entity for a saved slot ordering, with one row per user, tenant and name as the unique
 * constraint enforces, plus an optional event class and global order value. Its detail rows are
 * held as a list of SlotOrderDetail entities joined on the SLOTORDERID column. The order and its
 * details are therefore read and written together through this entity.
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

/**
 * The persistent class for the slot ordering information.
 */
@Entity
@Table(name = "SLOT_ORDER", uniqueConstraints = { @UniqueConstraint(name = "UK_SLOTNAME_USERNAME_TENANTNAME", columnNames = {
		"USER_NAME", "TENANT_NAME", "NAME" }) })
public class SlotOrder implements Serializable {

	// The database assigns the key through an identity column, so it stays null until the entity
	// is persisted.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "SLOTORDERID", nullable = false)
	private Integer slotOrderID;

	@Column(name = "USER_NAME", nullable = false, length = 256)
	private String user_name;
	
	@Column(name = "TENANT_NAME", nullable = false, length = 256)
	private String tenant_name;
	
	@Column(name = "NAME", nullable = false, length = 256)
	private String name;

	@Column(name = "EVENTCLASS", length = 100)
	private String eventClass;

	@Column(name = "GLOBAL_SLOT_ORDER")
	private Integer globalSlotOrder;

	// Loaded lazily, so reading the list outside an open persistence context can fail. Cascade ALL
	// makes persist, merge and remove of this order apply to its details, and the join uses the
	// SLOTORDERID column of the detail table.
	@OneToMany(fetch = FetchType.LAZY, targetEntity = SlotOrderDetail.class, cascade = { CascadeType.ALL })
	@JoinColumn(name = "SLOTORDERID", referencedColumnName = "SLOTORDERID")
	private List<SlotOrderDetail> slotOrderDetails = new ArrayList<SlotOrderDetail>();

	public List<SlotOrderDetail> getSlotOrderDetails() {
		return this.slotOrderDetails;
	}

	// Replaces the list reference itself, and the cascade then applies to whatever list is set
	// here.
	public void setSlotOrderDetails(List<SlotOrderDetail> slotOrderDetails) {
		this.slotOrderDetails = slotOrderDetails;
	}

	public Integer getSlotOrderID() {
		return this.slotOrderID;
	}

	public void setSlotOrderID(Integer slotOrderID) {
		this.slotOrderID = slotOrderID;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getTenant_name() {
		return this.tenant_name;
	}
	
	public void setTenant_name(String tenant_name) {
		this.tenant_name = tenant_name;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEventClass() {
		return this.eventClass;
	}

	public void setEventClass(String eventClass) {
		this.eventClass = eventClass;
	}

	public Integer getGlobalSlotOrder() {
		return globalSlotOrder;
	}

	public void setGlobalSlotOrder(Integer globalSlotOrder) {
		this.globalSlotOrder = globalSlotOrder;
	}
}
