package com.zaldetra.truesight.api.dto;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * The unique key makes CONDITION_ORDER distinct within one EVENTGROUPID, so two conditions of a
 * group with the same order fail on save. No equals or hashCode is defined, so list lookups and
 * removals match only the same instance.
 */
@Entity
@Table(name = "EVENT_GROUP_CONDITION", uniqueConstraints = @UniqueConstraint(name = "UK_COND_ORDER_FILTER", columnNames = {
		"EVENTGROUPID", "CONDITION_ORDER" }))
public class EventGroupCondition implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "CONDITIONID", nullable = false)
	private java.lang.Integer conditionID;

	// Not nullable. It must be set, and equal the owning group's eventGroupID, before the row is
	// written.
	@Column(name = "EVENTGROUPID", nullable = false)
	private java.lang.Integer eventGroupid;

	// Required: a null order fails on insert.
	@Column(name = "CONDITION_ORDER", nullable = false)
	private java.lang.Integer condition_order;

	// Limited to 10 characters, like condition_bracket, while end_bracket allows 5. These three
	// may be null. The slot columns are required and allow up to 256.
	@Column(name = "CONDITION_OPERATOR", length = 10)
	private String condition_operator;

	@Column(name = "CONDITION_BRACKET", length = 10)
	private String condition_bracket;

	@Column(name = "SLOT_NAME", nullable = false, length = 256)
	private String slot_name;

	@Column(name = "SLOT_OPERATOR", nullable = false, length = 256)
	private String slot_operator;

	@Column(name = "SLOT_VALUE", nullable = false, length = 256)
	private String slot_value;

	@Column(name = "END_BRACKET", length = 5)
	private String end_bracket;

	/**
	 * @return the conditionID
	 */
	public java.lang.Integer getConditionID() {
		return conditionID;
	}

	
	/**
	 * 
	 * @return the eventGroupID
	 */
	public java.lang.Integer getEventGroupid() {
		return eventGroupid;
	}

	/**
	 * @param eventGroupid
	 *            the eventGroupid to set
	 */
	public void setEventGroupid(java.lang.Integer eventGroupid) {
		this.eventGroupid = eventGroupid;
	}

	
	/**
	 * @param conditionID
	 *            the conditionID to set
	 */
	public void setConditionID(java.lang.Integer conditionID) {
		this.conditionID = conditionID;
	}

	/**
	 * @return the condition_order
	 */
	public java.lang.Integer getCondition_order() {
		return condition_order;
	}

	/**
	 * @param condition_order
	 *            the condition_order to set
	 */
	public void setCondition_order(java.lang.Integer condition_order) {
		this.condition_order = condition_order;
	}

	/**
	 * @return the condition_operator
	 */
	public String getCondition_operator() {
		return condition_operator;
	}

	/**
	 * @param condition_operator
	 *            the condition_operator to set
	 */
	public void setCondition_operator(String condition_operator) {
		this.condition_operator = condition_operator;
	}

	/**
	 * @return the condition_bracket
	 */
	public String getCondition_bracket() {
		return condition_bracket;
	}

	/**
	 * @param condition_bracket
	 *            the condition_bracket to set
	 */
	public void setCondition_bracket(String condition_bracket) {
		this.condition_bracket = condition_bracket;
	}

	/**
	 * @return the slot_name
	 */
	public String getSlot_name() {
		return slot_name;
	}

	/**
	 * @param slot_name
	 *            the slot_name to set
	 */
	public void setSlot_name(String slot_name) {
		this.slot_name = slot_name;
	}

	/**
	 * @return the slot_operator
	 */
	public String getSlot_operator() {
		return slot_operator;
	}

	/**
	 * @param slot_operator
	 *            the slot_operator to set
	 */
	public void setSlot_operator(String slot_operator) {
		this.slot_operator = slot_operator;
	}

	/**
	 * @return the slot_value
	 */
	public String getSlot_value() {
		return slot_value;
	}

	/**
	 * @param slot_value
	 *            the slot_value to set
	 */
	public void setSlot_value(String slot_value) {
		this.slot_value = slot_value;
	}

	/**
	 * @return the end_bracket
	 */
	public String getEnd_bracket() {
		return end_bracket;
	}

	/**
	 * @param end_bracket
	 *            the end_bracket to set
	 */
	public void setEnd_bracket(String end_bracket) {
		this.end_bracket = end_bracket;
	}

	@Override
	public String toString() {
		return "eventGroupId: " + eventGroupid + ",slot_name:" + slot_name
				+ ",slot_value:" + slot_value + ",slot_operator:"
				+ slot_operator + ",condition_operator:" + condition_operator
				+ ",conditionID:" + conditionID + ",condition_bracket:"
				+ condition_bracket + ",condition_order:" + condition_order
				+ ",end_bracket:" + end_bracket + "";
	}
}
