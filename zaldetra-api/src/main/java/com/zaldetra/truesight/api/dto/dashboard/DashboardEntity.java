/*
 * Maps one row of the dashboard table through JPA/Hibernate. The row holds a title, a JSON config,
 * a version and a shared flag, plus an owner reached through the user_to_dashboard join table and
 * a one-to-one filter configuration. Instances are filled either through the setters or through
 * the nested Builder, which writes the same fields directly. The filter configuration link is
 * owned by DashboardFilterConfigurationsEntity, so both sides must be set before saving for that
 * row to point at its dashboard.
 */
package com.zaldetra.truesight.api.dto.dashboard;

import com.zaldetra.truesight.api.dto.StringJsonUserType;
import com.zaldetra.truesight.api.dto.TSSerializableJsonObject;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Type;
import org.hibernate.annotations.TypeDef;
import org.hibernate.annotations.TypeDefs;

@Entity
@Table(name = "dashboard")
@TypeDefs( {
        @TypeDef(
                name = "StringJsonObject", 
                typeClass = StringJsonUserType.class
        )
}	)
public class DashboardEntity {

	// IDENTITY generation leaves the value to the database's auto-increment column, so a new
	// dashboard gets its id only once it is inserted.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id", unique = true, nullable = false)
	private long dashboardId;

	@Column(name = "creation_timestamp", nullable = false)
	private long creationTimestamp;

	@Column(name = "title", length = 128)
	private String title;

	@Column(name = "config_json")
	@Type(type = "StringJsonObject")
	private TSSerializableJsonObject config;

	@Column(name = "version", length = 5, nullable = false)
	private String version;
	
	// Defaults to false, so a dashboard built without setShared or Builder.isShared is stored as
	// not shared.
	@Column(name = "is_shared", nullable = false)
	private boolean isShared = false;

	// Lazy fetch means the owner is loaded on first access and needs an open persistence session
	// then. MERGE and PERSIST cascade, so saving a dashboard also saves a new or detached owner.
	@ManyToOne(fetch = FetchType.LAZY, cascade = {CascadeType.MERGE, CascadeType.PERSIST})
	@JoinTable(name = "user_to_dashboard", joinColumns = { @JoinColumn(name = "dashboard_id", referencedColumnName = "id") },
								inverseJoinColumns =  {@JoinColumn(name = "dashboard_user_id", referencedColumnName = "id")})
	private DashboardUserEntity owner;
	
	// The dashboard field of DashboardFilterConfigurationsEntity owns this link. Cascade ALL with
	// orphanRemoval means that replacing or nulling this field deletes the old configuration row
	// when the dashboard is flushed.
	@OneToOne(cascade = CascadeType.ALL, mappedBy = "dashboard", fetch = FetchType.EAGER, orphanRemoval = true)
	private DashboardFilterConfigurationsEntity filterConfiguration;

	public long getDashboardId() {
		return dashboardId;
	}

	public void setDashboardId(long dashboardId) {
		this.dashboardId = dashboardId;
	}

	public long getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(long creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public TSSerializableJsonObject getConfig() {
		return config;
	}

	public void setConfig(TSSerializableJsonObject config) {
		this.config = config;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	

	public boolean isShared() {
		return isShared;
	}

	public void setShared(boolean isShared) {
		this.isShared = isShared;
	}

	public DashboardUserEntity getOwner() {
		return owner;
	}

	public void setOwner(DashboardUserEntity owner) {
		this.owner = owner;
	}
	
	public DashboardFilterConfigurationsEntity getFilterConfigurations(){
		return filterConfiguration;
	}
	
	public void setFilterConfigurations(DashboardFilterConfigurationsEntity filterConfigurations){
		this.filterConfiguration = filterConfigurations;
	}

	// Every builder method writes into one shared instance, and build returns that same object.
	// Calling build twice, or reusing the builder after build, changes a dashboard that was
	// already returned.
	public static class Builder {
		
		DashboardEntity dashboard = new DashboardEntity();
		
		public Builder dashboardId(long dashboardId) {
			dashboard.dashboardId = dashboardId;
			return this;
		}

		public Builder creationTimestamp(long creationTimestamp) {
			dashboard.creationTimestamp = creationTimestamp;
			return this;
		}

		public Builder title(String title) {
			dashboard.title = title;
			return this;
		}
		
		public Builder config(TSSerializableJsonObject config) {
			dashboard.config = config;
			return this;
		}
		
		public Builder version(String version) {
			dashboard.version = version;
			return this;
		}
		
		public Builder owner(DashboardUserEntity user) {
			dashboard.owner = user;
			return this;
		}
		
		public Builder isShared(boolean isShared) {
			dashboard.isShared = isShared;
			return this;
		}
		
		public Builder filterConfigurations(DashboardFilterConfigurationsEntity filterConfigurations){
			dashboard.filterConfiguration = filterConfigurations;
			return this;
		}
		
		public DashboardEntity build() {
			return dashboard;
		}
	}

	// Leaves out dashboardId and owner, so printing does not load the lazy owner; a missing filter
	// configuration prints as null.
	@Override
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("DashboardEntity :: creationTimestamp : " + creationTimestamp + ", ");
		stringBuffer.append("title : " + title + ", ");
		stringBuffer.append("config : " + config.toString() + ", ");
		stringBuffer.append("version : " + version + ", ");
		stringBuffer.append("isShared : " + isShared + ", ");
		stringBuffer.append("filterConfigurations : " + (filterConfiguration != null ? filterConfiguration.toString() : "null") + ", ");
		return stringBuffer.toString();
	}
	
}
