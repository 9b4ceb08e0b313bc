/*
 * JPA entity for one slot within a saved slot ordering. It holds the slot's name, display
 * position, optional column width, sort position and direction text, and type. Each row points to
 * its parent order through SLOTORDERID, the same column the parent's one-to-many join uses.
 */
package com.zaldetra.truesight.api.dto;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The persistent class for the slot order detail information.
 */
@Entity
@Table(name = "SLOT_ORDER_DETAIL")
public class SlotOrderDetail implements Serializable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "SLOTORDERDETAILID", nullable = false)
	private Integer slotOrderDetailID;

	/**
	 * Holds the parent SlotOrder key, in the column the parent's one-to-many join reads.
	 */
	@Column(name = "SLOTORDERID", nullable = false)
	private Integer slotOrderID;

	@Column(name = "SLOT_NAME", nullable = false, length = 256)
	private String slotName;

	/**
	 * The width is stored as text of up to 256 characters rather than as a number.
	 */
	@Column(name = "COLUMN_WIDTH", length = 256)
	private String columnWidth;

	/**
	 * Required position of the slot in the display, kept separate from the optional sortOrder.
	 */
	@Column(name = "DISPLAY_ORDER", nullable = false)
	private Integer displayOrder;

	@Column(name = "SORT_ORDER")
	private Integer sortOrder;

	/**
	 * Text of at most 4 characters, kept apart from the numeric sortOrder position.
	 */
	@Column(name = "SORT", length = 4)
	private String sort;

	@Column(name = "TYPE", length = 100)
	private String type;

	public Integer getSlotOrderDetailID() {
		return slotOrderDetailID;
	}

	public void setSlotOrderDetailID(Integer slotOrderDetailID) {
		this.slotOrderDetailID = slotOrderDetailID;
	}

	public Integer getSlotOrderID() {
		return slotOrderID;
	}

	public void setSlotOrderID(Integer slotOrderID) {
		this.slotOrderID = slotOrderID;
	}

	public String getSlotName() {
		return slotName;
	}

	public void setSlotName(String slotName) {
		this.slotName = slotName;
	}

	public String getColumnWidth() {
		return columnWidth;
	}

	public void setColumnWidth(String columnWidth) {
		this.columnWidth = columnWidth;
	}

	public Integer getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}

	public Integer getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(Integer sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Starts with Object's class-and-hash text and leaves out the parent key and the type.
	 */
	@Override
	public String toString() {
		return super.toString() + "slotOrderDetailID: " + slotOrderDetailID + ",slotName:" + slotName + ",displayOrder:"
				+ displayOrder + ",columnWidth:" + columnWidth + ",sortOrder:" + sortOrder + ",sort:" + sort;
	}

}
