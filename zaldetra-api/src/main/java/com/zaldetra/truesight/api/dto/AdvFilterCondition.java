/*
 * Maps one row of ADV_FILTER_CONDITION: a single slot test (name, operator and value) that belongs
 * to an AdvFilter, with connective and bracket text for combining it with neighbouring conditions.
 * Rows link back to their filter through ADVFILTERID, the same column that AdvFilter uses as the
 * join column of its condition list. The unique constraint lets each CONDITION_ORDER value appear
 * at most once per filter.
 */
package com.zaldetra.truesight.api.dto;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

@Entity
@Table(
		name = "ADV_FILTER_CONDITION",
		uniqueConstraints = @UniqueConstraint(name = "UK_COND_ORDER_FILTER", columnNames = {"ADVFILTERID", "CONDITION_ORDER" })
)
public class AdvFilterCondition implements Serializable{
	
	
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name = "CONDITIONID", nullable = false)
	private Integer conditionID;
	
	// Holds the owning filter's ID; the column is not nullable, so a condition row cannot be
	// stored without a filter ID.
	@Column(name = "ADVFILTERID", nullable = false)
	private Integer advfilterid;
	
	// Position of the condition within its filter; giving two conditions of one filter the same
	// value violates UK_COND_ORDER_FILTER on insert or update.
	@Column(name = "CONDITION_ORDER", nullable = false)
	private Integer condition_order;
	
	// This column and condition_bracket are nullable and capped at 10 characters, unlike the
	// required 256-character slot columns.
	@Column(name = "CONDITION_OPERATOR", length = 10)
	private String condition_operator;		
		
	@Column(name = "CONDITION_BRACKET", length = 10)
	private String condition_bracket;
	
	@Column(name = "SLOT_NAME", nullable = false,length = 256)
	private String slot_name;
	
	@Column(name = "SLOT_OPERATOR",nullable = false,length = 256)
	private String slot_operator;
	
	@Column(name = "SLOT_VALUE",nullable = false,length = 256)
	private String slot_value;
	
	// Nullable and at most 5 characters.
	@Column(name = "END_BRACKET", length = 5)
	private String end_bracket;

	
	


	public Integer getAdvfilterid() {
		return advfilterid;
	}

	public void setAdvfilterid(Integer advFilterID) {
		this.advfilterid = advFilterID;
	}

	public Integer getConditionID() {
		return conditionID;
	}

	public void setConditionID(Integer conditionID) {
		this.conditionID = conditionID;
	}

	public Integer getCondition_order() {
		return condition_order;
	}

	public void setCondition_order(Integer condition_order) {
		this.condition_order = condition_order;
	}

	public String getCondition_operator() {
		return condition_operator;
	}

	public void setCondition_operator(String condition_operator) {
		this.condition_operator = condition_operator;
	}

	public String getCondition_bracket() {
		return condition_bracket;
	}

	public void setCondition_bracket(String condition_bracket) {
		this.condition_bracket = condition_bracket;
	}

	public String getSlot_name() {
		return slot_name;
	}

	public void setSlot_name(String slot_name) {
		this.slot_name = slot_name;
	}

	public String getSlot_operator() {
		return slot_operator;
	}

	public void setSlot_operator(String slot_operator) {
		this.slot_operator = slot_operator;
	}

	public String getSlot_value() {
		return slot_value;
	}

	public void setSlot_value(String slot_value) {
		this.slot_value = slot_value;
	}

	
	public String getEnd_bracket() {
		return end_bracket;
	}

	public void setEnd_bracket(String end_bracket) {
		this.end_bracket = end_bracket;
	}

	// Prints every mapped field, including the generated conditionID, which is null before the row
	// is inserted.
	public String toString() {
		return "advFilterID: " + this.advfilterid + ",slot_name:" + this.slot_name + ",slot_value:" + this.slot_value
				+ ",slot_operator:" + this.slot_operator + ",condition_operator:" + this.condition_operator
				+ ",conditionID:" + this.conditionID + ",condition_bracket:" + this.condition_bracket
				+ ",condition_order:" + this.condition_order + ",end_bracket:" + this.end_bracket;
	}
	
}
