/*
 * Maps a named agent selection filter in AGENT_SELECTION_FILTER, keyed by a database-generated ID
 * and unique per tenant, user and name. Unlike AdvFilter, it holds its whole criterion as a single
 * condition string rather than as child rows.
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
		name = "AGENT_SELECTION_FILTER",
		uniqueConstraints = @UniqueConstraint(name = "UK_TENANTNAME_USERNAME_NAME", columnNames = {"TENANT_NAME", "USER_NAME", "NAME" })
)
public class AgentSelectionFilter implements Serializable {

	private static final long serialVersionUID = 1L;
	
	// Generated by the database on insert, so it is null until the entity is persisted.
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name = "AGENT_FILTER_ID", nullable = false)
	private Integer agentFilterId;

	@Column(name = "USER_NAME", nullable = false, length = 256)
	private String user_name;

	@Column(name = "TENANT_NAME", nullable = false, length = 256)
	private String tenant_name;
	
	@Column(name = "NAME", nullable = false, length = 256)
	private String name;

	// Required, up to 8192 characters; the class stores it as given and does not parse it.
	@Column(name = "CONDITION", nullable = false, length = 8192)
	private String condition;

	public Integer getAgentFilterId() {
		return agentFilterId;
	}

	public void setAgentFilterId(Integer agentFilterId) {
		this.agentFilterId = agentFilterId;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getTenant_name() {
		return tenant_name;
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

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}	
	
	// Includes the full condition text, so the output can run past 8192 characters.
	public String toString() {
		return "agentFilterId: " + this.agentFilterId + ",name:" + this.name + ",user_name:" + this.user_name
				+ ",tenant_name:" + this.tenant_name + ",condition: " + this.condition;
	}
}
