/*
 * Turns application update, delete and status-change callbacks into queued notification tasks;
 * additions are ignored. Each handler goes on only if incident creation is enabled or the
 * application has a non-blank associated CI. It then packs old and new state into an
 * ApplicationNotificationObject and calls submit. submit finds the TSIM component whose server
 * tenant matches the application's tenant and queues a CI impact task (CI case only) and then an
 * incident task, both carrying that component's server id and cell name.
 */
package com.zaldetra.truesight.application;

import com.zaldetra.truesight.api.dto.appcontext.AppContextEnums;
import com.zaldetra.truesight.api.dto.appcontext.Application;
import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.listener.ApplicationListener;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.qmgr.TSQueueManager;
import com.zaldetra.truesight.api.qmgr.TSQueueManagerFactory;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.event.IEventProcessor;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.NonNull;

public class ApplicationChangeNotifier implements ApplicationListener {
	private static final Log LOGGER = LogManager.getInstance().getLogger(ApplicationChangeNotifier.class);

	/**
	 * Property key read on every callback; a missing value counts as enabled.
	 */
	private static final String isApplicationIncidentenabled = "enable_application_incident_creation";
	/**
	 * One queue shared by all instances, fetched once when the class loads.
	 */
	private static TSQueueManager _applicationEventQueue = TSQueueManagerFactory.getInstance()
			.getTSQueueManager(TSQueueManagerFactory.QMGR_APP_EVENTS);

	private static final String TSIM_SERVER_ID = "server_id";
	private static final String TSIM_CELL_NAME = "cellName";
	private static final String ITSM_INTEGRATION = "itsmIntegration";

	@Override
	public void applicationAdded(@NonNull Application app) {
		// Added applications never produce a notification.
		return;

	}

	@Override
	public void applciationUpdated(@NonNull Application newApp, @NonNull Application oldApp,
			@NonNull Set<String> attributesChanged) {
		// Computed once so the gate and the object's CI flag agree.
		boolean ciImpactRequest = isRequestForCIImpact(newApp);

		// When only the CI flag passes, submit still queues an incident task alongside the CI
		// impact task.
		if (isIncidentCreationEnabled() || ciImpactRequest) {
			LOGGER.debug(() -> ApplicattionChangeConstants.APP_EV_NOTIFICATION_VERBOSE
					+ ": Received appication update notification");

			ApplicationNotificationObject notificationObject = new ApplicationNotificationObject();
			notificationObject.setNewAppObj(newApp);
			notificationObject.setOldAppObj(oldApp);
			notificationObject.setChangedAttributeList(attributesChanged);
			notificationObject.setCIImpactEvent(ciImpactRequest);
			submit(notificationObject, IEventProcessor.EventType.MODIFY_EVENT);
		}
	}

	@Override
	public void applicationDeleted(@NonNull Application app) {
		boolean ciImpactRequest = isRequestForCIImpact(app);

		if (isIncidentCreationEnabled() || ciImpactRequest) {
			LOGGER.debug(() -> ApplicattionChangeConstants.APP_EV_NOTIFICATION_VERBOSE
					+ ": Received appication delete notification");

			ApplicationNotificationObject notificationObject = new ApplicationNotificationObject();
			// The deleted application goes in the new slot so getObject still yields it for the
			// tenant lookup; old object and changed set stay null.
			notificationObject.setNewAppObj(app);
			notificationObject.setOldAppObj(null);
			notificationObject.setChangedAttributeList(null);
			notificationObject.setCIImpactEvent(ciImpactRequest);
			submit(notificationObject, IEventProcessor.EventType.DELETE_EVENT);
		}
		return;
	}

	@Override
	public void applicationStatusChanged(@NonNull Application app, AppContextEnums.@NonNull Severity newSeverity,
			AppContextEnums.@NonNull Severity oldSeverity) {

		boolean ciImpactRequest = isRequestForCIImpact(app);

		if (isIncidentCreationEnabled() || ciImpactRequest) {
			LOGGER.debug(() -> ApplicattionChangeConstants.APP_EV_NOTIFICATION_VERBOSE
					+ ": Received appication status update notification");

			ApplicationNotificationObject notificationObject = new ApplicationNotificationObject();

			// The callback gives only severities, so a minimal prior Application is built from the
			// current id, appId and tenant plus the old severity.
			Application oldApp = new Application();
			oldApp.setId(app.getId());
			oldApp.setAppId(app.getAppId());
			oldApp.setTenantId(app.getTenantId());
			oldApp.setSeverity(oldSeverity);

			notificationObject.setNewAppObj(app);
			notificationObject.setOldAppObj(oldApp);

			Set<String> attributeSet = new HashSet<String>();
			// Recorded as a change to the single attribute "severity".
			attributeSet.add("severity");
			notificationObject.setChangedAttributeList(attributeSet);
			notificationObject.setCIImpactEvent(ciImpactRequest);
			submit(notificationObject, IEventProcessor.EventType.MODIFY_EVENT);
		}
	}

	private boolean isRequestForCIImpact(Application app) {
		boolean isCIImpact = false;
		String associatedCI = app.getAssociatedCI();
		// Null, "" and "   " give false; " CI-7 " gives true because only the trimmed length is
		// checked.
		if (associatedCI != null && associatedCI.trim().length() > 0) {
			isCIImpact = true;
		}
		return isCIImpact;
	}

	private boolean isIncidentCreationEnabled() {
		AppProperties properties = AppProperties.getInstance();
		return properties.getPropertyAsBoolean(isApplicationIncidentenabled, true);
	}

	private void submit(ApplicationNotificationObject nObject, IEventProcessor.EventType type) {
		LOGGER.debug(() -> ApplicattionChangeConstants.APP_EV_NOTIFICATION_VERBOSE
				+ ": Getting tenant associated provider information");
		// Tenant comes from getObject, that is the new (or deleted) application.
		Map<String, String> cellDetails = getCellDetails(nObject.getObject().getTenantId(), nObject.isCIImpactEvent());
		// An empty map means no TSIM components or no tenant match; nothing is queued then.
		if (cellDetails != null && !cellDetails.isEmpty()) {
			LOGGER.debug(() -> ApplicattionChangeConstants.APP_EV_NOTIFICATION_VERBOSE
					+ ": Adding the task for application incident notification");
			if (nObject.isCIImpactEvent()) {
				// Added first, so for a CI change the impact task precedes the incident task in
				// the queue.
				_applicationEventQueue.addTask(new AppImpactToCINotifierTask(nObject, type,
						cellDetails.get(TSIM_SERVER_ID), cellDetails.get(TSIM_CELL_NAME)));
			}
			_applicationEventQueue.addTask(new AppIncidentNotifierTask(nObject, type,
					cellDetails.get(TSIM_SERVER_ID), cellDetails.get(TSIM_CELL_NAME)));
		} else {
			LOGGER.error(ApplicattionChangeConstants.APP_EV_NOTIFICATION_ERR,
					"Data provider associated with the tenant not found");
		}

	}

	/**
	 * Returns the keys itsmIntegration, server_id and cellName for the first matching TSIM
	 * component. Every failure path yields an empty map, never null.
	 */
	private Map<String, String> getCellDetails(String tenantName, boolean isCIImpactEvent) {
		Map<String, String> cellDetails = new HashMap<>();
		LOGGER.debug(() -> ApplicattionChangeConstants.APP_EV_NOTIFICATION_VERBOSE
				+ "Getting cell name for given tenant " + tenantName);
		Optional<List<IComponentType>> tsimList = ComponentsDAO.getComponentsByType("TSIM");

		Optional<IComponentType> dprovider;
		if (tsimList.isPresent()) {
			dprovider = Optional.empty();
			for (IComponentType comp : tsimList.get()) {
				try {
					// Tenant match ignores case; components without a server tenant are skipped,
					// and break keeps the first match.
					if (comp.getServerTenant() != null
							&& comp.getServerTenant().toLowerCase().equalsIgnoreCase(tenantName.toLowerCase())) {

						// check if ITSM integration is turned on
						cellDetails.put(ITSM_INTEGRATION, "false");
						String itsmPropertyValue = comp.getComponentAttributeValue("ITSMIntegrationSet");
						if ("true".equals(itsmPropertyValue)) {
							cellDetails.put(ITSM_INTEGRATION, "true");
						}

						dprovider = Optional.of(comp);
						break;
					}
				} catch (ComponentManagementException e) {
					LOGGER.error("", e);
				}

			}

			if (dprovider.isPresent()) {
				LOGGER.debug(() -> ApplicattionChangeConstants.APP_EV_NOTIFICATION_VERBOSE
						+ "Required data provider found");
				// Numeric server id is stored as a string for the task's group key.
				cellDetails.put(TSIM_SERVER_ID, String.valueOf(dprovider.get().getServerID()));
				try {
					// If this read throws, the map keeps server_id but has no cellName, so tasks
					// receive a null cell name.
					cellDetails.put(TSIM_CELL_NAME, dprovider.get().getComponentAttributeValue("cellname"));
				} catch (ComponentManagementException e) {
					LOGGER.error("", e);
				}

				LOGGER.debug(() -> ApplicattionChangeConstants.APP_EV_NOTIFICATION_VERBOSE
						+ "Returning the dataprovider cell name as " + cellDetails.get(TSIM_CELL_NAME));
				return cellDetails;
			} else {
				LOGGER.error(ApplicattionChangeConstants.APP_EV_NOTIFICATION_ERR,
						"No data provider associated with the tenant " + tenantName + " found.");
				// Clears any itsmIntegration entry left by a component whose read threw, so submit
				// sees an empty map.
				cellDetails.clear();
				return cellDetails;
			}
		} else {
			// Reached when getComponentsByType returns empty; the map is still empty here.
			LOGGER.error(ApplicattionChangeConstants.APP_EV_NOTIFICATION_ERR, "No data provider available in server");
		}

		return cellDetails;
	}

}
