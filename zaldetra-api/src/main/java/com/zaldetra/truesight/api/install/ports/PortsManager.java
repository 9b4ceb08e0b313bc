package com.zaldetra.truesight.api.install.ports;

import com.zaldetra.truesight.api.install.ConfigurationStepResult;
import com.zaldetra.truesight.api.util.FileManagerUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * External Manager class to validate and manage ports of components of TrueSight Intelligence.		
 *
 */

public class PortsManager {
	
	/**
	 * Enum class representing various TS components that can be configured with a port.
	 *
	 */
	public static enum PortComponent {
		
		/**
		 * The third argument is the default port the getters below fall back to when no usable
		 * configured value can be read.
		 */
		WEBSRV_HTTP("Web Server - HTTP", "WS_HTTP", 80),
		WEBSRV_HTTPS("Web Server - HTTPs", "WS_HTTPS", 443),
		IDXSRV_REST("Index Server - (ReST)", "IDX_REST", 9200),
		IDXSRV_CLIENT("Index Server - (Client)", "IDX_CLIENT", 9300),
		DATABASE("Database", "DB", 5432),
		EVENT_GATEWAY("Event Gateway", "EG", 1900);
		
		private final String mComponentDisplayName;
		private final String mComponentInternalName;
		private final int mDefaultPort;
		
		private PortComponent(@NonNull String componentDisplayName, @NonNull String componentInternalName, int defaultPort) {
			this.mComponentDisplayName = componentDisplayName;
			this.mComponentInternalName = componentInternalName;
			this.mDefaultPort = defaultPort;
		}
		
		/**
		 * @return {@link String} representation of the display name of the component.
		 */
		String getDisplayName() {
			return this.mComponentDisplayName;
		}
		
		/**
		 * @return integer value of the default port number of the component.
		 */
		int getDefaultPort() {
			return this.mDefaultPort;
		}

	}
	
	/**
	 * Check a port number for availability.
	 * @param portNum {@link Integer} Port number to check the availability.
	 * @return boolean response stating whether port is available or not.
	 */
	public static boolean isPortAvailable(int portNum) {
		return PortsChecker.isPortAvailable(portNum);
	}
	
	/**
	 * Returns a Map containing unavailable ports given a Map of port component and port number.
	 * @param portMap {@link Map} of {@link PortComponent} and {@link Integer}. 
	 * @return {@link Optional} Map containing port component and port number of 
	 * 		   all unavailable ports => Returns an empty Optional if all the ports are available.
	 */
    public static final @NonNull Optional<Map<PortComponent, Integer>> getUnavailablePorts(@NonNull Map<PortComponent, Integer> portMap) {
        // A concurrent map is needed because the parallel stream below puts entries from several
        // threads at once.
        Map<PortComponent, Integer> retUnavailablePortMap = new ConcurrentHashMap<PortComponent, Integer>();
        
        //Check if each port is available or not and return the ports that are unavailable.
        if (portMap != null) {
        	// Runs in parallel so the socket checks, each able to wait up to 120 seconds, overlap
        	// instead of adding up. A null map skips this and yields an empty Optional.
        	portMap.entrySet().parallelStream().forEach(entry -> {
        		PortComponent portComponent = entry.getKey();
        		Integer portNum = entry.getValue();
        		
        		// Entries with a null component, a null port or a blank display name are skipped,
        		// so they are never reported as unavailable.
        		if(portComponent != null && !portComponent.getDisplayName().trim().equals("") && portNum != null) {
        			//If the port is unavailable, add it to the unavailable list. 
        			if (!isPortAvailable(portNum)) {
        				//No duplicate keys allowed in map so no overwrite will happen.
        				retUnavailablePortMap.putIfAbsent(portComponent, portNum);
        			}
        		}  		
        		
        	});        	
        }      
              
        // An empty result, including one from a null or empty input map, becomes an empty Optional
        // rather than an empty map, so callers test presence instead of size.
        return Optional.ofNullable(retUnavailablePortMap.size() == 0 ? null : retUnavailablePortMap);
    }
    
    /**
     * Fetch the configured port number or the default port number of a component.
     * @param tsHome {@link String} Absolute path of Truesight Home where it is installed.
     * @param component {@link PortComponent} type of the TS component to fetch the port number for.
     * @return <b>Integer</b> configured port number of the component. 
     * If the port is not set or an error is raised in fetching the port number, the default port number is returned.
     */
    public static final @NonNull int getConfiguredPortOrDefault(@NonNull String tsHome, PortComponent component) {
    	// Every constant has a case below, so 0 is returned only for a constant added without one.
    	// A null component throws NullPointerException at the switch.
    	int retPort = 0;
    	
    	switch (component) {
			case DATABASE:
				retPort = getDBPortOrDefault(tsHome); break;
			case EVENT_GATEWAY:
				retPort = getEventGatewayPortOrDefault(tsHome); break;				
			case IDXSRV_CLIENT:
				retPort = getIndexSrvClientPortOrDefault(tsHome); break;				
			case IDXSRV_REST:
				retPort = getIndexSrvRestPortOrDefault(tsHome); break;
			case WEBSRV_HTTP:
				retPort = getHttpPortOrDefault(tsHome); break;
			case WEBSRV_HTTPS:
				retPort = getHttpSecurePortOrDefault(tsHome); break;
	
			default:
				break;
		}
    	
    	return retPort;
    }
    
    /**
     * Saves the port number of a component in the specific TS component's configuration file.
     * @param tsHome {@link String} Absolute path of Truesight Home where it is installed.
     * @param component {@link PortComponent} type of the TS component to set the port number for.
	 * @param portNo {@link Integer} port number to set for the give component e.g. "8181"
     * @return {@link ConfigurationStepResult} with a status of the save operation and an appropriate message.
     */
    public static final @NonNull ConfigurationStepResult saveConfiguredPort(@NonNull String tsHome, PortComponent component, int portNo) {
    	// In the save helpers, status 1 goes with a successful write and status 0 with a failed
    	// one plus a message.
    	ConfigurationStepResult retResult = null;
    	
    	switch (component) {
			case DATABASE:
				retResult = saveDBPort(tsHome, portNo); break;
			case EVENT_GATEWAY:
				retResult = saveEventGatewayPort(tsHome, portNo); break;				
			case IDXSRV_CLIENT:
				retResult = saveIndexSrvClientPort(tsHome, portNo); break;				
			case IDXSRV_REST:
				retResult = saveIndexSrvRestPort(tsHome, portNo); break;
			case WEBSRV_HTTP:
				retResult = saveHttpPort(tsHome, portNo); break;
			case WEBSRV_HTTPS:
				retResult = saveHttpSecurePort(tsHome, portNo); break;
	
			default:
				break;
		}
    	
    	// Reached only for a constant with no case; it is reported with status 0 and no message.
    	if (retResult == null) {
    		retResult = new ConfigurationStepResult("Save Port Configuration", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED);
    	}
    	
    	return retResult;
    }
    
    
    /**
     * Try to fetch the HTTP port from the TrueSight Intelligence home directory, if not, return the default port.
     * @param tsHome {@link String} path to TS home dir.
     * @return {@link Integer} port number of HTTP port.
     */
    private static int getHttpPortOrDefault(@NonNull String tsHome) {
    	// This default is overwritten by the file value and restored only if that value is zero or
    	// negative.
    	int retPortNo = PortComponent.WEBSRV_HTTP.getDefaultPort();
    	
    	// The HTTP ports list holds two slots: index 0 is HTTP and index 1 is HTTPS, the same
    	// order the save methods write.
    	List<Integer> portList = FileManagerUtil.readHttpPortsFromFile(tsHome).get();
		retPortNo = portList.get(0);
    	
		// A non-positive slot, such as the 0 that saveHttpSecurePort writes for HTTP, falls back
		// to 80.
		if (retPortNo <= 0) retPortNo = PortComponent.WEBSRV_HTTP.getDefaultPort();
		
    	return retPortNo;
    }
    
    /**
     * Try to fetch the HTTPs port from the TrueSight Intelligence home directory, if not, return the default port.
     * @param tsHome {@link String} path to TS home dir.
     * @return {@link Integer} port number of HTTPs port.
     */
    private static int getHttpSecurePortOrDefault(@NonNull String tsHome) {
    	int retPortNo = PortComponent.WEBSRV_HTTPS.getDefaultPort();
    	
    	List<Integer> portList = FileManagerUtil.readHttpPortsFromFile(tsHome).get();
		retPortNo = portList.get(1);
    	
		// A non-positive slot, such as the 0 that saveHttpPort writes for HTTPS, falls back to
		// 443.
		if (retPortNo <= 0) retPortNo = PortComponent.WEBSRV_HTTPS.getDefaultPort();
		
    	return retPortNo;
    }
    
    /**
     * Try to fetch the DB port from the Postgres configuration file under TS home dir, if not, return the default port.
     * @param tsHome {@link String} path to TS home dir.
     * @return {@link Integer} port number of Postgres DB port.
     */
    private static int getDBPortOrDefault(@NonNull String tsHome) {
    	
    	int retPortNo = PortComponent.DATABASE.getDefaultPort();
    	// The value is parsed without trimming, so surrounding whitespace makes it unparsable and
    	// 5432 is used. Any parsable int, e.g. 70000 or -1, is returned unchanged.
    	String portStr = FileManagerUtil.readPostgresPropertyFromFile(tsHome, "port");
    	
		if (portStr == null || portStr.trim().equals("")) {
			retPortNo = PortComponent.DATABASE.getDefaultPort();
		}
		else {
			try {
				retPortNo = Integer.parseInt(portStr);
			}
			catch (NumberFormatException numFormatEx) {
				retPortNo = PortComponent.DATABASE.getDefaultPort();
			}
		}
		
    	return retPortNo;
    }
    
    /**
     * Try to fetch the Index Server REST port from the Index Server (Elasticsearch) configuration file under TS home dir, if not, return the default port.
     * @param tsHome {@link String} path to TS home dir.
     * @return {@link Integer} port number of Index Server REST port.
     */
    private static int getIndexSrvRestPortOrDefault(@NonNull String tsHome) {    	
    	int retPortNo = PortComponent.IDXSRV_REST.getDefaultPort();
    	String restPortStr = FileManagerUtil.readIndexServerPropertyFromFile(tsHome, "http.port");
    	
		if (restPortStr == null || restPortStr.trim().equals("")) {
			retPortNo = PortComponent.IDXSRV_REST.getDefaultPort();
		}
		else {
			try {
				// Trimmed first, so " 9200 " parses as 9200. No range check follows, so
				// out-of-range numbers are returned unchanged.
				retPortNo = Integer.parseInt(restPortStr.trim());
			}
			catch (NumberFormatException numFormatEx) {
				retPortNo = PortComponent.IDXSRV_REST.getDefaultPort();
			}
		}
		
    	return retPortNo;
    }
    
    /**
     * Try to fetch the Index Server Client port from the Index Server (Elasticsearch) configuration file under TS home dir, if not, return the default port.
     * @param tsHome {@link String} path to TS home dir.
     * @return {@link Integer} port number of Index Server Client port.
     */
    private static int getIndexSrvClientPortOrDefault(@NonNull String tsHome) { 
    	int retPortNo = PortComponent.IDXSRV_CLIENT.getDefaultPort();
    	String nodePortStr = FileManagerUtil.readIndexServerPropertyFromFile(tsHome, "transport.tcp.port");
    	
		if (nodePortStr == null || nodePortStr.trim().equals("")) {
			retPortNo = PortComponent.IDXSRV_CLIENT.getDefaultPort();
		}
		else {
			try {
				// Same trimming and lack of range check as the REST port; blank or unparsable
				// values give 9300.
				retPortNo = Integer.parseInt(nodePortStr.trim());
			}
			catch (NumberFormatException numFormatEx) {
				retPortNo = PortComponent.IDXSRV_CLIENT.getDefaultPort();
			}
		}
		
    	return retPortNo;
    }
    
    /**
     * Try to fetch the Event Gateway port from the TrueSight Intelligence home directory, if not, return the default port.
     * @param tsHome {@link String} path to TS home dir.
     * @return {@link Integer} port number of the Event Gateway.
     */
    private static int getEventGatewayPortOrDefault(@NonNull String tsHome) {  
    	// Every branch below assigns this, so the 0 is never returned.
    	int retPortNo = 0;
    	
    	String portStr = FileManagerUtil.readEventGatewayPortFromFile(tsHome);
    	
    	if (portStr == null || portStr.trim().equals("")) {
    		retPortNo = PortComponent.EVENT_GATEWAY.getDefaultPort();
		}
		else {
			try {
				// Parsed without trimming, so " 1900" falls back to the default 1900 rather than
				// parsing.
				retPortNo = Integer.parseInt(portStr);
			}
			catch (NumberFormatException numFormatEx) {
				retPortNo = PortComponent.EVENT_GATEWAY.getDefaultPort();
			}
		}

		
    	return retPortNo;
    }
    
    /**
     * Saves the portNo for the HTTP port in the TS home directory.  
     * @param tsHome {@link String} Absolute path of Truesight Home where it is installed. 
     * @param portNo {@link Integer} HTTP port number to update in the List of HTTP ports.
	 * @return {@link ConfigurationStepResult} with a status of the save operation and an appropriate message.
     */
    private static ConfigurationStepResult saveHttpPort(@NonNull String tsHome, int portNo) {
    	// HTTP goes in slot 0. The HTTPS slot is passed as 0, which the getters treat as unset and
    	// replace with 443.
    	List<Integer> portList = Arrays.asList(portNo, 0);
    	ConfigurationStepResult cnfgStepResult = null;
    	
		boolean writeStatus = FileManagerUtil.writeHttpPortsToFile(tsHome, portList);
		
		if (writeStatus) {
			cnfgStepResult = new ConfigurationStepResult("Save HTTP Port", ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS);
		}
		else {
			cnfgStepResult = new ConfigurationStepResult("Save HTTP Port", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Failed to update HTTP port info");
		}
		
		return cnfgStepResult;
    }
    
    /**
     * Saves the portNo for the HTTPs port in the TS home directory.  
     * @param tsHome {@link String} Absolute path of Truesight Home where it is installed. 
     * @param portNo {@link Integer} HTTPs port number to update in the List of HTTP ports.
	 * @return {@link ConfigurationStepResult} with a status of the save operation and an appropriate message.
     */
    private static ConfigurationStepResult saveHttpSecurePort(@NonNull String tsHome, int portNo) {
    	// HTTPS goes in slot 1. The HTTP slot is passed as 0, which the getters treat as unset and
    	// replace with 80.
    	List<Integer> portList = Arrays.asList(0, portNo);
		boolean writeStatus = FileManagerUtil.writeHttpPortsToFile(tsHome, portList);
		
		ConfigurationStepResult cnfgStepResult = null;
		
		if (writeStatus) {
			cnfgStepResult = new ConfigurationStepResult("Save HTTPs Port", ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS);
		}
		else {
			cnfgStepResult = new ConfigurationStepResult("Save HTTPs Port", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Failed to update HTTPs port info");
		}
		
		return cnfgStepResult;
    }
    
    /**
     * Saves the portNo for Postgres database in DB configuration file present in the TS home directory.  
     * @param tsHome {@link String} Absolute path of Truesight Home where it is installed. 
     * @param portNo {@link Integer} portNo of the Postgres DB to set in the conf file.
	 * @return {@link ConfigurationStepResult} with a status of the save operation and an appropriate message.
     */
    private static ConfigurationStepResult saveDBPort(@NonNull String tsHome, int portNo) {
		
		// The port is written as its decimal string, e.g. 5432 becomes "5432", under the same
		// "port" key the getter reads.
		boolean writeStatus = FileManagerUtil.writePostgresPropertyToFile(tsHome, "port", portNo + "");
		ConfigurationStepResult cnfgStepResult = null;
		
		if (writeStatus) {
			cnfgStepResult = new ConfigurationStepResult("Save DB Port", ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS);
		}
		else {
			cnfgStepResult = new ConfigurationStepResult("Save DB Port", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Failed to update DB conf file with the port");
		}
		
		return cnfgStepResult;
    }
    
    /**
     * Saves the portNo for Elasticsearch REST port API in ES configuration file present in the TS home directory.  
     * @param tsHome {@link String} Absolute path of Truesight Home where it is installed. 
     * @param portNo {@link Integer} portNo of the ES REST port API to set in the conf file.
	 * @return {@link ConfigurationStepResult} with a status of the save operation and an appropriate message.
     */
    private static @NonNull ConfigurationStepResult saveIndexSrvRestPort(@NonNull String tsHome, int portNo) {
		
		// Uses the same "http.port" key that getIndexSrvRestPortOrDefault reads, so a saved value
		// is what the getter returns.
		boolean writeStatus = FileManagerUtil.writeIndexServerPropertyToFile(tsHome, "http.port", portNo + "");
		ConfigurationStepResult cnfgStepResult = null;
		
		if (writeStatus) {
			cnfgStepResult = new ConfigurationStepResult("Save ES Rest Port", ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS);
		}
		else {
			cnfgStepResult = new ConfigurationStepResult("Save ES Rest Port", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Failed to update ES conf file with the port");
		}
		
		return cnfgStepResult;
    }
    
    /**
     * Saves the portNo for Elasticsearch Node/Client port API in ES configuration file present in the TS home directory.  
     * @param tsHome {@link String} Absolute path of Truesight Home where it is installed. 
     * @param portNo {@link Integer} portNo of the ES Node/Client port API to set in the conf file.
	 * @return {@link ConfigurationStepResult} with a status of the save operation and an appropriate message.
     */
    private static @NonNull ConfigurationStepResult saveIndexSrvClientPort(@NonNull String tsHome, int portNo) {
		
		// Uses the same "transport.tcp.port" key that getIndexSrvClientPortOrDefault reads.
		boolean writeStatus = FileManagerUtil.writeIndexServerPropertyToFile(tsHome, "transport.tcp.port", portNo + "");
		ConfigurationStepResult cnfgStepResult = null;
		
		if (writeStatus) {
			cnfgStepResult = new ConfigurationStepResult("Save ES Node Port", ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS);
		}
		else {
			cnfgStepResult = new ConfigurationStepResult("Save ES Node Port", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Failed to update ES conf file with the port");
		}
		
		return cnfgStepResult;
    }
    
    /**
     * Saves the portNo for Event Gateway in the EG configuration file present in the TS home directory.  
     * @param tsHome {@link String} Absolute path of Truesight Home where it is installed. 
     * @param portNo {@link Integer} portNo of the Event Gateway to set in the EG conf file.
	 * @return {@link ConfigurationStepResult} with a status of the save operation and an appropriate message.
     */
    private static @NonNull ConfigurationStepResult saveEventGatewayPort(@NonNull String tsHome, int portNo) {
		
		boolean writeStatus = FileManagerUtil.writeEventGatewayPropertyToFile(tsHome, portNo + "");
		ConfigurationStepResult cnfgStepResult = null;
		
		if (writeStatus) {
			cnfgStepResult = new ConfigurationStepResult("Save Event Gateway Port", ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS);
		}
		else {
			cnfgStepResult = new ConfigurationStepResult("Save Event Gateway Port", ConfigurationStepResult.CONFIGURATION_RESULT_FAILED, "Failed to update EG conf file with the port");
		}
		
		return cnfgStepResult;
    }

}
