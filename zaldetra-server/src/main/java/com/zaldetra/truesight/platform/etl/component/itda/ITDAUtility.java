/*
 * Registers this server with remote ITDA components and keeps them in step through REST calls made
 * by HttpClient, using URLs that getUrl builds. Most calls parse the reply as JSON into
 * ITDAServerRegStatusDetails and treat a statusCode of "200" as success; componentInfoNotification
 * instead maps its reply to ITDAModuleInfo. Registration, unregistration and cell pushes identify
 * this server to the ITDA as its server ID, an underscore and this server's UUID. The cell data
 * sent to an ITDA comes from the tenant's TSIM components: either the whole list at initialisation
 * or one ADD or DELETE entry when a single TSIM changes. Heartbeat and module-info calls carry no
 * ID.
 */
package com.zaldetra.truesight.platform.etl.component.itda;

import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;
import com.zaldetra.truesight.platform.etl.component.management.rest.CMService;
import com.zaldetra.truesight.platform.etl.component.management.types.ITDAComponent;
import com.zaldetra.truesight.platform.etl.component.management.utils.HttpClient;
import com.zaldetra.truesight.platform.etl.component.rest.ExternalTSleafattribuite;
import com.zaldetra.truesight.platform.etl.component.rest.ITDAServerRegStatusDetails;
import com.zaldetra.truesight.platform.etl.component.rest.TsimCellInformation;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.InetAddress;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public final class ITDAUtility {

	private static final Log LOGGER = LogManager.getInstance().getLogger("ItdaAudit");

	private static final String ITDA_REG_PATH = "olaapi/profileregistration/";
	private static final String ITDA_UNREG_PATH = "olaapi/profile";
	private static final String ITDA_HEARTBEAT_PATH = "olaapi/consoleconstatus";
	private static final String ITDA_CELL_CREATION_PATH = "olaapi/profileattributes";
	private static final String ITDA_VERSION_PATH = "olaapi/modulesdetails";
	private static final String ITDA_REST_URI = "/olaengine/rest/";

	/**
	 * Starts with '?', so each caller appends any further query parameters with '&'.
	 */
	private static final String ID_ARG = "?idType=ID";

	public static final String CELL_ADD = "ADD";
	public static final String CELL_DELETE = "DELETE";

	/**
	 * Read once when the class loads. If the UUID is absent, Optional.get throws and the class
	 * fails to initialise, which makes every method here unusable.
	 */
	private static final String UUID = AppProperties.getInstance().getServerUUID().get();

	private static StringBuilder getUrl(String path, IComponentType component) {
		StringBuilder sb = new StringBuilder(40);
		sb.append(component.getServerProtocol().toLowerCase(Locale.getDefault())).append("://")
				.append(component.getServerDNSName());

		sb.append(':').append(component.getServerPort()).append(ITDA_REST_URI).append(path);

		return sb;
	}

	/**
	 * Sends the hostname (the configured FQDN, or else the local host name), the tenant, and this
	 * server's HTTP and HTTPS ports, which default to 80 and 443. On a "200" reply, it copies the
	 * returned OS and version onto the component and saves it to the database. It returns true
	 * only after that save; every failure throws.
	 */
	public static boolean addITDA(ComponentType component) throws ComponentManagementException {

		LOGGER.info("Adding ITDA - " + component);
		try {
			JSONObject inputData = new JSONObject();

			inputData.put("hostname", AppProperties.getInstance().getServerFQDN().isPresent()
					? AppProperties.getInstance().getServerFQDN().get()
					: InetAddress.getLocalHost().getHostName());
			inputData.put("tenant", component.getServerTenant());
			inputData.put("httpport", AppProperties.getInstance().getPropertyAsInt("server.port.websrv.http", 80));
			inputData.put("httpsport", AppProperties.getInstance().getPropertyAsInt("server.port.websrv.https", 443));
			LOGGER.info("inputData ->  " + inputData);

			// The server ID and UUID are joined with '_' and followed by idType and
			// overwriteForce=TRUE.
			String url = getUrl(ITDA_REG_PATH, component).append(component.getServerID()).append('_').append(UUID)
					.append(ID_ARG).append("&overwriteForce=TRUE").toString();

			LOGGER.info("Add URL ->  " + url);

			HttpResponse response = HttpClient.postWebServiceCall(url, inputData, true);
			LOGGER.info("Response code : " + response.getStatusLine().getStatusCode());
			JSONObject regResponse = HttpClient.getResponseAsJSON(response);
			// A reply that cannot be read as JSON is reported as a refused connection, the same as
			// a non-200 status.
			if (regResponse == null) {
				LOGGER.info("Response code : " + response.getStatusLine().getStatusCode() + ", messaage : "
						+ response.getStatusLine().getReasonPhrase());
				throw new ComponentManagementException("component.tsim.reg.connection.refuse",
						component.getServerDNSName());
			}
			ObjectMapper mapper = new ObjectMapper();
			ITDAServerRegStatusDetails regStatusDetails = mapper.readValue(regResponse.toString(),
					ITDAServerRegStatusDetails.class);
			LOGGER.info("Response from addITDA url : " + url + " -> " + regStatusDetails.getStatusMessage());
			if ("200".equals(regStatusDetails.getStatusCode())) { // Add success

				component.setServerOs(regStatusDetails.getOs());
				component.setServerVersion(regStatusDetails.getVersion());
				CMService.getInstance().updateComponentInDB(component);
			} else {

				throw new ComponentManagementException("component.tsim.reg.connection.refuse",
						component.getServerDNSName());
			}

		} catch (ComponentManagementException e) {
			// This catch comes first so that the exceptions thrown above reach the caller
			// unchanged instead of being replaced by the bare exception in the generic catch
			// below.
			LOGGER.error("BMC_TS-PL000118E", component.getServerDNSName(), e);
			throw e;
		} catch (Exception e) {

			// Any other failure reaches the caller as a new no-argument
			// ComponentManagementException. The detail is only in this log entry.
			LOGGER.error("BMC_TS-PL000118E", component.getServerDNSName(), e);
			throw new ComponentManagementException();
		}
		return true;
	}

	/**
	 * Returns true on a "200" status and also when the reply cannot be parsed as JSON. Any other
	 * status throws an exception carrying the reply's message.
	 */
	public static boolean deleteITDA(ComponentType component) throws ComponentManagementException {

		LOGGER.info("Deleting ITDA - " + component.getServerDNSName());

		String url = getUrl(ITDA_UNREG_PATH, component).append('/').append(component.getServerID()).append('_')
				.append(UUID).append(ID_ARG).toString();

		LOGGER.info("Delete URL ->  " + url);
		try {
			HttpResponse response = HttpClient.deleteWebServiceCall(url, true);
			JSONObject regResponse = HttpClient.getResponseAsJSON(response);
			// A null reply is not treated as a failure; control falls through to the return true
			// below.
			if (regResponse != null) {
				ObjectMapper mapper = new ObjectMapper();
				ITDAServerRegStatusDetails regStatusDetails = mapper.readValue(regResponse.toString(),
						ITDAServerRegStatusDetails.class);
				LOGGER.info("Response from Delete ITDA url : " + url + " -> " + regStatusDetails.getStatusMessage());
				if ("200".equals(regStatusDetails.getStatusCode())) { // ITDA deleted successfully
					return true;
				} else { // error
					LOGGER.info("Unable to delete ITDA Component deleted -> " + component.getServerDNSName()
							+ ", reason -> " + regStatusDetails.getStatusMessage());
					throw new ComponentManagementException("Unable to delete ITDA Component deleted -> "
							+ component.getServerDNSName() + ", reason -> " + regStatusDetails.getStatusMessage());

				}
			}
			return true;
		} catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException | IOException | JSONException e) {
			LOGGER.error("BMC_TS-PL000119E", component.getServerDNSName(), e);
			// Only transport, TLS and JSON errors are wrapped here, keeping just their message.
			// The exception thrown for a non-200 status is not in this catch, so it propagates as
			// it is.
			throw new ComponentManagementException(e.getMessage());
		}

	}

	/**
	 * Posts the tenant's complete TSIM cell list to this ITDA. It returns normally on "200"; a
	 * null reply or any other status throws an exception with no message.
	 */
	public static void initilizeITDA(ITDAComponent component) throws ComponentManagementException {
		LOGGER.info("initilizeITDA ITDA - " + component.getServerDNSName());

		String url = getUrl(ITDA_CELL_CREATION_PATH, component).append('/').append(component.getServerID()).append('_')
				.append(UUID).append(ID_ARG).append("&overwriteForce=TRUE").toString();
		LOGGER.info("Cell details URL ->  " + url);
		try {
			// The body is rebuilt on each call by getAllCellsAsJSON, which reads the tenant's TSIM
			// components from the DAO.
			HttpResponse response = HttpClient.postWebServiceCall(url, getAllCellsAsJSON(component.getServerTenant()),
					true);

			JSONObject regResponse = HttpClient.getResponseAsJSON(response);
			if (regResponse == null) {
				throw new ComponentManagementException();
			}
			ObjectMapper mapper = new ObjectMapper();
			ITDAServerRegStatusDetails regStatusDetails = mapper.readValue(regResponse.toString(),
					ITDAServerRegStatusDetails.class);
			LOGGER.info("Response from initilizeITDA url : " + url + " -> " + regStatusDetails.getStatusMessage());
			if ("200".equals(regStatusDetails.getStatusCode())) { // Add success

			} else {
				throw new ComponentManagementException();
			}

		} catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException | IOException | JSONException e) {

			LOGGER.error("BMC_TS-PL000120E", component.getServerDNSName(), e);
			throw new ComponentManagementException(e.getMessage());
		}

	}

	/**
	 * Sends a GET to the status path, with no ID in the URL. A non-200 reply throws with the
	 * status code as the exception message, so the caller can tell which code came back.
	 */
	public static void heartBeatPerform(ITDAComponent component) throws ComponentManagementException {
		LOGGER.debug(() -> "heartbeat for ITDA - " + component.getServerDNSName());
		String url = getUrl(ITDA_HEARTBEAT_PATH, component).toString();
		LOGGER.debug(() -> "heartbeat URL ->  " + url);
		try {
			HttpResponse response = HttpClient.getWebServiceCall(url, true);
			JSONObject regResponse = HttpClient.getResponseAsJSON(response);
			if (regResponse == null) {
				throw new ComponentManagementException();
			}
			ObjectMapper mapper = new ObjectMapper();
			ITDAServerRegStatusDetails regStatusDetails = mapper.readValue(regResponse.toString(),
					ITDAServerRegStatusDetails.class);

			LOGGER.info(
					"Response from heartBeatPerform ITDA url : " + url + " -> " + regStatusDetails.getStatusMessage());
			if ("200".equals(regStatusDetails.getStatusCode())) {

			} else {
				throw new ComponentManagementException(regStatusDetails.getStatusCode());
			}

		} catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException | IOException | JSONException e) {
			LOGGER.error("BMC_TS-PL000121E", component.getServerDNSName(), e);
			throw new ComponentManagementException(e.getMessage());

		}
	}

	/**
	 * Pushes one TSIM's cell as a single-entry list whose operationType is oprType. It never
	 * throws: each failure is logged and the method returns. If any of the three cell attributes
	 * cannot be read, nothing is sent.
	 */
	public static void sendTSIMUpdateToITDA(IComponentType tsim, IComponentType itda, String oprType) {

		LOGGER.info("Updating ITDA [ " + itda.getServerDNSName() + " ] with cell details of TSIM ( "
				+ tsim.getServerDNSName() + " ) , operation type -> " + oprType);
		ExternalTSleafattribuite externalTSleafattribuite = new ExternalTSleafattribuite();
		ArrayList<TsimCellInformation> tsimCellInfo = new ArrayList<>();
		TsimCellInformation cellInfo = new TsimCellInformation();
		try {
			cellInfo.setCellEncryptionKey(tsim.getComponentAttributeValue("cellencryptkey"));
			cellInfo.setCellName(tsim.getComponentAttributeValue("cellname"));
			cellInfo.setCellPort(tsim.getComponentAttributeValue("cellport"));
		} catch (ComponentManagementException e1) {
			LOGGER.error("", e1);
			return;
		}
		// Uses the same DNS-name-underscore-server-ID format that getAllCellsAsJSON builds, so
		// single updates and the full list identify a TSIM the same way.
		cellInfo.setTsimId(tsim.getServerDNSName() + "_" + tsim.getServerID());
		cellInfo.setCellHost(tsim.getServerDNSName());
		cellInfo.setOperationType(oprType);
		cellInfo.setSecondaryCellHost("");
		cellInfo.setSecondaryCellPort("");
		tsimCellInfo.add(cellInfo);
		externalTSleafattribuite.setTsimCellInfo(tsimCellInfo);
		JSONObject returnJson;
		try {
			returnJson = new JSONObject(new ObjectMapper().writeValueAsString(externalTSleafattribuite));

			// Uses the same endpoint and parameters as initilizeITDA; only the list size and the
			// operation type differ.
			String url = getUrl(ITDA_CELL_CREATION_PATH, itda).append('/').append(itda.getServerID()).append('_')
					.append(UUID).append(ID_ARG).append("&overwriteForce=TRUE").toString();
			LOGGER.info("Cell details URL ->  " + url);
			HttpResponse response = HttpClient.postWebServiceCall(url, returnJson, true);
			JSONObject regResponse = HttpClient.getResponseAsJSON(response);
			// Both an unparsable reply and a non-200 status are only logged; the caller receives
			// no signal either way.
			if (regResponse != null) {
				ObjectMapper mapper = new ObjectMapper();
				ITDAServerRegStatusDetails regStatusDetails = mapper.readValue(regResponse.toString(),
						ITDAServerRegStatusDetails.class);
				LOGGER.info(
						"Response from sendTSIMUpdateToITDA url : " + url + " -> " + regStatusDetails.getStatusMessage());
				if (!"200".equals(regStatusDetails.getStatusCode())) {
					LOGGER.error("BMC_TS-PL000120E", itda.getServerDNSName());

				}
			}

			else {
				LOGGER.error("BMC_TS-PL000120E", itda.getServerDNSName());
			}

		} catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException | IOException | JSONException e) {
			LOGGER.error("BMC_TS-PL000120E", itda.getServerDNSName(), e);
		}

	}

	/**
	 * Builds one ADD entry per TSIM of the tenant whose cell attributes can be read. With no TSIMs,
	 * an empty cell list is sent.
	 */
	private static JSONObject getAllCellsAsJSON(String tenant)
			throws JSONException, JsonProcessingException {
		JSONObject returnJson = null;
		ExternalTSleafattribuite externalTSleafattribuite = new ExternalTSleafattribuite();
		ArrayList<TsimCellInformation> tsimCellInfo = new ArrayList<>();
		Optional<List<IComponentType>> allTSIMDataProviders = ComponentsDAO.getComponentsByTenantAndType(tenant,
				"TSIM");
		if (allTSIMDataProviders.isPresent()) {
			List<IComponentType> tsimList = allTSIMDataProviders.get();

			// This return ends only the lambda for the current TSIM, so the loop moves on to the
			// next one. For example, with three TSIMs where one lacks cellport, the list holds two
			// entries.
			tsimList.forEach(tsim -> {
				TsimCellInformation cellInfo = new TsimCellInformation();
				try {
					cellInfo.setCellEncryptionKey(tsim.getComponentAttributeValue("cellencryptkey"));
					cellInfo.setTsimId(tsim.getServerDNSName() + "_" + tsim.getServerID());
					cellInfo.setCellHost(tsim.getServerDNSName());
					cellInfo.setCellName(tsim.getComponentAttributeValue("cellname"));
					cellInfo.setCellPort(tsim.getComponentAttributeValue("cellport"));
					cellInfo.setOperationType(CELL_ADD);
					cellInfo.setSecondaryCellHost("");
					cellInfo.setSecondaryCellPort("");
				} catch (Exception e) {
					LOGGER.error("", e);
					return;
				}
				tsimCellInfo.add(cellInfo);
			});

		}
		externalTSleafattribuite.setTsimCellInfo(tsimCellInfo);
		ObjectMapper mapper = new ObjectMapper();
		// The object is serialised with Jackson and then parsed again into an org.json JSONObject,
		// the type that postWebServiceCall takes.
		returnJson = new JSONObject(mapper.writeValueAsString(externalTSleafattribuite));
		return returnJson;
	}

	/**
	 * Returns null without calling the ITDA when the component is in REGISTRATION or
	 * REGISTRATION_ERROR status. It also returns null when the reply cannot be read as JSON or any
	 * exception occurs; otherwise it returns the mapped module info.
	 */
	public static ITDAModuleInfo componentInfoNotification(ITDAComponent itdaComponent) {
		ITDAModuleInfo itdaModuleInfo = null;
		if (Component.ConnectionStatus.REGISTRATION_ERROR == itdaComponent.getConnectionStatus()
				|| Component.ConnectionStatus.REGISTRATION == itdaComponent.getConnectionStatus()) {
			return itdaModuleInfo;
		}
		LOGGER.debug(() -> "Get modules info for ITDA - " + itdaComponent.getServerDNSName());
		String url = getUrl(ITDA_VERSION_PATH, itdaComponent).toString();
		LOGGER.info("Get modules info for ITDA URL ->  " + url);
		try {
			HttpResponse response;

			response = HttpClient.getWebServiceCall(url, true);

			LOGGER.info("Get modules info for ITDA URL ->  " + url + " response - " + response);
			JSONObject regResponse = HttpClient.getResponseAsJSON(response);
			if (regResponse != null) {
				ObjectMapper mapper = new ObjectMapper();
				itdaModuleInfo = mapper.readValue(regResponse.toString(), ITDAModuleInfo.class);

			}

		} catch (Exception e) {
			// Every exception, including a failure to map the reply, is logged and swallowed here,
			// so a null return is the only sign of failure.
			LOGGER.error("BMC_TS-PL000121E", itdaComponent.getServerDNSName(), e);

		}
		return itdaModuleInfo;

	}
}
