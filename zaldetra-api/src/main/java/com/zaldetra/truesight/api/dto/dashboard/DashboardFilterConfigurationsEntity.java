/*
 * Maps the dashboard_filter_configurations row, which holds an application id and a time filter
 * for one dashboard. Its primary key is the dashboard itself: the id column is both the key and
 * the join to dashboard.id, so each dashboard has at most one configuration. The Builder fills
 * only the two integer fields, and setDashboard must be called afterwards because this side writes
 * the link.
 */
package com.zaldetra.truesight.api.dto.dashboard;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

@Entity
@Table(name = "dashboard_filter_configurations", uniqueConstraints = @UniqueConstraint(columnNames = "id"))
public class DashboardFilterConfigurationsEntity implements Serializable{

	private static final long serialVersionUID = 1L;	

	@Column(name = "application_id" , nullable = false)
	private int applicationId;
	
	@Column(name = "time_filter" , nullable = false)
	private int timeFilter;
	
	/**
	 * Shared primary key: the id is taken from the associated DashboardEntity, so the dashboard
	 * needs its generated id before this row can be stored.
	 */
	@Id
	@OneToOne
	@JoinColumn(name = "id")
	private DashboardEntity dashboard;
	
	public int getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(int applicationId) {
		this.applicationId = applicationId;
	}

	public int getTimeFilter() {
		return timeFilter;
	}

	public void setTimeFilter(int timeFilter) {
		this.timeFilter = timeFilter;
	}

	public DashboardEntity getDashboard() {
		return dashboard;
	}

	public void setDashboard(DashboardEntity dashboard) {
		this.dashboard = dashboard;
	}


	/**
	 * Like DashboardEntity.Builder, it mutates one instance and returns that same instance from
	 * build, so reuse after build alters the earlier result.
	 */
	public static class Builder{
		
		private DashboardFilterConfigurationsEntity filterConfigurations = new DashboardFilterConfigurationsEntity();
		
		// Sets the application id despite the method name
		public Builder userName(int applicationId){
			filterConfigurations.applicationId = applicationId;
			return this;
		}
		
		// Sets the time filter despite the method name
		public Builder tenantName(int timeFilter){
			filterConfigurations.timeFilter = timeFilter;
			return this;
		}
		
		public DashboardFilterConfigurationsEntity build(){
			return filterConfigurations;
		}
	}
	
	@Override
	public String toString(){
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("DashboardFilterConfigurationsEntity :: ");
		stringBuffer.append("applicationId : " + applicationId + ", ");
		stringBuffer.append("timeFilter : " + timeFilter + ", ");
		return stringBuffer.toString();
	}
}
