package com.zaldetra.truesight.api.dto.dashboard;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * Owner of dashboards: one row per user name and tenant. Deleting the user deletes its
 * dashboards. Users are equal when name and tenant are, so an unsaved user built from them
 * matches a dashboard's stored owner.
 */
@Entity
@Table(name = "dashboard_user", uniqueConstraints = @UniqueConstraint(columnNames = { "user_name", "tenant_name" }))
public class DashboardUserEntity {

	// The database identity column assigns the id on insert.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id", unique = true, nullable = false)
	private long id;

	@Column(name = "user_name", length = 255, nullable = false)
	private String userName;

	@Column(name = "tenant_name", length = 255, nullable = false)
	private String tenantName;

	// The link lives in the user_to_dashboard join table, owned by DashboardEntity.owner.
	@OneToMany(mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true)
	private Set<DashboardEntity> dashboards = new HashSet<DashboardEntity>();

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTenantName() {
		return tenantName;
	}

	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}

	public Set<DashboardEntity> getDashboards() {
		return dashboards;
	}

	/**
	 * Makes this user the dashboard's owner and adds it to this user's dashboards.
	 */
	public void addDashboard(DashboardEntity dashboard) {
		dashboard.setOwner(this);
		dashboards.add(dashboard);
	}

	// Getters, not fields, so that a lazy owner proxy compares by its loaded values.
	@Override
	public int hashCode() {
		return Objects.hash(getUserName(), getTenantName());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof DashboardUserEntity)) {
			return false;
		}
		DashboardUserEntity other = (DashboardUserEntity) obj;
		return Objects.equals(getUserName(), other.getUserName()) && Objects.equals(getTenantName(), other.getTenantName());
	}
}
