/*
 * Serves the group listing by asking the groups DAO for all groups tied to one constant user
 * argument and wrapping them in a response object.
 */
package com.zaldetra.truesight.platform.util.rest;

import com.zaldetra.truesight.api.dto.appcontext.Group;
import com.zaldetra.truesight.api.extended.group.GroupsDao;
import com.zaldetra.truesight.rest.exception.RESTInvocationException;

import java.util.List;
import java.util.Map;

public class GroupService implements IGroupService {

	@Override
	public void init(Map<Object,Object> properties) {
		
	}

	@Override
	public void destroy() {
		
		
	}

	@Override
	public Object list() throws RESTInvocationException {

		TOGroupResponse response = null;
		// Any exception from building the response or querying the DAO is printed and rethrown as
		// a RESTInvocationException with status 500.
		try {
		response = new TOGroupResponse();
		GroupsDao dao = GroupsDao.getInstance();
		// The user argument is a constant, so every caller gets the same group list.
		List<Group> grList = dao.getAllgroups("smoke@bmcrealm");
		System.out.println("GROUPS DATA " +grList);
		response.setGroupsList(grList);
		}catch (Exception exception) {
			System.out.println("General exception while processing request" + exception);
			throw new RESTInvocationException(500, "Internal Server Error");
		}
		System.out.println("list finished");
		return response;
	}
	

}
