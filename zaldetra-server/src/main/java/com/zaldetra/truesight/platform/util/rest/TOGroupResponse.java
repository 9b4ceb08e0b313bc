/*
 * Holds a list of Group objects together with a count for a response, plus a toString that
 * summarises each group's name, content size and creation time.
 */
package com.zaldetra.truesight.platform.util.rest;

import com.zaldetra.truesight.api.dto.appcontext.Group;

import java.sql.Date;
import java.util.List;

public class TOGroupResponse {

	private List<Group> groupList;
	private Integer count;

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public List<Group> getGroupsList() {
		return groupList;
	}

	/**
	 * A non-null list also sets count to its size; for example, three groups give 3. A null list
	 * leaves the earlier count in place, and a later setCount overrides either.
	 */
	public void setGroupsList(List<Group> groupList) {
		this.groupList = groupList;
		if (groupList != null) {
			this.count = groupList.size();
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// The loop reads groupList directly, so a list must be set before toString is called.
		// createTime goes to java.sql.Date as milliseconds since the epoch.
		for (Group grp : groupList) {
			sb.append("NAME : " + grp.getGroupName());
			sb.append("Content Size: " + grp.getGroupContents().size());
			sb.append("Created timestamp : " + new Date(grp.getCreateTime()).toString() + "\n");
		}
		return sb.toString();
	}

}
