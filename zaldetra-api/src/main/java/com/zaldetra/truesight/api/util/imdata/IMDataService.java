package com.zaldetra.truesight.api.util.imdata;

/**
 * The IM Data Service interface
 */

public interface IMDataService {
	
	/**
	 * Callers pass userContext as "user@tenant". Implementations split on this separator, taking
	 * the user from the first part and the tenant from the second.
	 */
	public static final String USER_CONTEXT_SEPERATOR="@";
	

	/**
	 * This method gives comma separated Server List of the TSIM Component registered Under Tenant
	 * @param userContext
	 * @return Comma separated Server List of TSIM Servers
	 */
	public String getRegisterTSIMServerList(String userContext);

	/**
	 * This method gives tsim server id for a given controller
	 * @param userContext userid and tenat
	 * @param tsimServerName tsim server name
	 * @return tsim server id for a given controller
	 */
	public Integer getRegisteredTSIMID(String userContext, String tsimServerName);

	/**
	 * This method gives tsim cell name for a given controller
	 * @param userContext
	 * @param tsimServerName
	 * @return tsim cell name  for a given controller
	 */
	public String getRegisteredTSIMCell(String userContext, String tsimServerName);
	
	
}
