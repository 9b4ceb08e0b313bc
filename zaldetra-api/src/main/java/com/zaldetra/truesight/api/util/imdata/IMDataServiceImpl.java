/*
 * Answers tenant-scoped questions about registered components of type TSIM by combining
 * ComponentsDAO lookups with an authorization check. Each method that takes a userContext splits
 * it on the separator into a user name and a tenant. It then calls isSuperAdmin to decide whether
 * components of every tenant are visible, or only those whose server tenant matches the caller's.
 * From each IComponentType the methods read the server DNS name, the server ID or the "cellname"
 * attribute. A single eagerly created instance is exposed through getInstance, and the class holds
 * no mutable state.
 */
package com.zaldetra.truesight.api.util.imdata;

import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.api.dto.usermgmt.domain.AuthorizationProfile;
import com.zaldetra.truesight.api.dto.usermgmt.domain.Role;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.usermgmt.AuthorizationManagerException;
import com.zaldetra.truesight.usermgmt.AuthorizationManagerFactory;
import com.zaldetra.truesight.usermgmt.IAuthorizationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The IM Data Service class
 */
public class IMDataServiceImpl implements IMDataService{

	private static final Log LOGGER = LogManager.getInstance().getLogger(
			IMDataServiceImpl.class);

	private static final String COMPONENT_TYPE_TSIM = "TSIM";
	// Singleton object
	private static final IMDataServiceImpl _instance = new IMDataServiceImpl();

	/**
	 * Returns IMDataServiceImpl Singleton object
	 * 
	 * @return IMDataServiceImpl;
	 */
	public static IMDataServiceImpl getInstance() {
		return _instance;
	}

	/**
	 * Returns true only when some role in the user's authorization profiles for a fixed
	 * application name reports isSuperAdmin and the tenant equals a fixed realm name, ignoring
	 * case; a super admin of any other tenant gets false. A null profile list or an
	 * AuthorizationManagerException also yields false, so callers fall back to tenant-only
	 * visibility.
	 */
	private boolean isSuperAdmin(String userName,String  tenantName)
	{
		boolean isSuperAdmin=false; 
		boolean isGlobalAdmin = false; 

		final IAuthorizationManager authorizationManager = AuthorizationManagerFactory
				.getInstance().getAuthorizationManager();
		List<AuthorizationProfile> authProfiles;
		try {
			// Iterating all the profiles
			authProfiles = authorizationManager.getAuthProfile(userName, tenantName, "TSPS");
			if (authProfiles != null) {
				for (AuthorizationProfile authorizationProfile : authProfiles) {
					// Iterating all the roles
					List<Role> roles = authorizationProfile.getRoles();
					for (Role role : roles) {
						if (role.isSuperAdmin ()) {
							isSuperAdmin=true;
							// Leaves only the role loop; the remaining profiles are still walked,
							// but nothing clears the flag once it is set.
							break;
						} 
						
					}

				}
			}
			
			if (isSuperAdmin && tenantName.equalsIgnoreCase("bmcrealm"))
				isGlobalAdmin=true;
			
		} catch (AuthorizationManagerException ignore) {
		}
		return isGlobalAdmin;
	}

	@Override
	public String getRegisterTSIMServerList(String userContext) {
		StringBuilder serverlist= new StringBuilder();
		// userContext must hold the user name before the separator and the tenant after it, e.g.
		// "user1@tenantA" gives user "user1" and tenant "tenantA"; with no separator, reading
		// userInfo[1] throws.
		String [] userInfo = userContext.split(USER_CONTEXT_SEPERATOR);
		String userName = userInfo[0];
		String tenantName = userInfo[1];
		Optional<List<IComponentType>> tsimDataProviders;
		// Check if the request from the super admin, if so display from all the tenants 
		if (isSuperAdmin(userName, tenantName)) 
			tsimDataProviders= ComponentsDAO.getComponentsByType(COMPONENT_TYPE_TSIM);
		else 
			tsimDataProviders= ComponentsDAO.getComponentsByTenantAndType(tenantName,COMPONENT_TYPE_TSIM);

		// An empty Optional gives null, while a present but empty list gives an empty string.
		// Names are joined with commas and no trailing comma, e.g. hosts h1 and h2 give "h1,h2".
		if (tsimDataProviders.isPresent()) {
			List<IComponentType> tsimServerList = tsimDataProviders.get();
			for (IComponentType dataProvider : tsimServerList) {
				if(serverlist.length()==0)
					serverlist.append(dataProvider.getServerDNSName());
				else
					serverlist.append(",").append(dataProvider.getServerDNSName());
			}
			return serverlist.toString();
		}
		return null;
	}

	@Override
	public Integer getRegisteredTSIMID(String userContext, String tsimServerName) {
		// Stays -1 when no TSIM component has that name, or when the caller is neither a global
		// admin nor in the component's tenant; isSuperAdmin is only consulted once the component
		// is found.
		int tsimServerID=-1;
		String [] userInfo = userContext.split(USER_CONTEXT_SEPERATOR);
		String userName = userInfo[0];
		String tenantName = userInfo[1];

		Optional<IComponentType> dataProvider = ComponentsDAO.getComponentByName(tsimServerName,COMPONENT_TYPE_TSIM);
		if (dataProvider.isPresent()) {
			IComponentType tsimServer = dataProvider.get();
			if (isSuperAdmin(userName, tenantName) || 
					(tsimServer.getServerTenant().equalsIgnoreCase(tenantName)))
				tsimServerID= tsimServer.getServerID();
		}
		return tsimServerID;
	}

	@Override
	public String getRegisteredTSIMCell(String userContext, String tsimServerName) {
		// Stays null when the component is missing, when access is refused (which is logged), or
		// when reading the attribute throws ComponentManagementException.
		String tsimCellName =null;
		try {
			String [] userInfo = userContext.split(USER_CONTEXT_SEPERATOR);
			String userName = userInfo[0];
			String tenantName = userInfo[1];
			Optional<IComponentType> dataProvider = ComponentsDAO.getComponentByName(tsimServerName,COMPONENT_TYPE_TSIM);
			if (dataProvider.isPresent()) {
				IComponentType tsimServer = dataProvider.get();
				if (isSuperAdmin(userName, tenantName) || 
						(tsimServer.getServerTenant().equalsIgnoreCase(tenantName)))
					tsimCellName= tsimServer.getComponentAttributeValue("cellname");
				else
					LOGGER.error("BMC_TS-PL000128E", tsimServerName,tenantName);
					
			}
		} catch (ComponentManagementException ignore) {
			 
		}
		return tsimCellName;
	}
	
	/**
	 * Maps each server DNS name in the given tenant to its "cellname" attribute, with no admin
	 * check. A server whose attribute read throws is logged and left out. When two servers share a
	 * DNS name, the one read later keeps its cell. An empty Optional gives an empty map.
	 */
	public Map<String, String> getRegisteredTSIMCellList(String tenantName) {
		Map<String, String> tsimCellMap = new HashMap<>();
		Optional<List<IComponentType>> tsimDataProviders = ComponentsDAO.getComponentsByTenantAndType(tenantName,COMPONENT_TYPE_TSIM);
		if (tsimDataProviders.isPresent()) {
			List<IComponentType> tsimServerList = tsimDataProviders.get();
			for (IComponentType dataProvider : tsimServerList) {
				try {
					tsimCellMap.put(dataProvider.getServerDNSName(), dataProvider.getComponentAttributeValue("cellname"));
				} catch (ComponentManagementException e) {
					LOGGER.error("",e);
				}				}
		}
		return tsimCellMap;
	}
}
