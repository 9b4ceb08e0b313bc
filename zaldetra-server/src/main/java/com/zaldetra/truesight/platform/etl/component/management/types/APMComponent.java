/*
 * Models the App Visibility Portal as a managed component type and turns lifecycle events into
 * REST calls through the client manager. The constructor seeds one visible "cell" destination
 * attribute and three hidden cell attributes (name, port, key), which populateCellDetails fills or
 * reveals when a component is added. createRegisterData and createUpdateObject build the
 * CellSeviceData payload from the destination value: a positive value is the id of another
 * component whose cell host, port and key are copied, and a negative value uses this component's
 * own cell attributes. validation allows one APM per tenant and requires a dotted host name rather
 * than an IP address.
 */
package com.zaldetra.truesight.platform.etl.component.management.types;

import com.google.common.net.InetAddresses;

import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.ComponentAttributeEntity;
import com.zaldetra.truesight.api.dto.componentmanager.SubComponents;
import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.api.install.ports.PortsManager;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.management.ComponentInfo;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;
import com.zaldetra.truesight.platform.etl.component.management.listener.CMEventListener;
import com.zaldetra.truesight.platform.etl.component.management.rest.CMService;
import com.zaldetra.truesight.platform.etl.component.management.rest.ComponentManagementClient;
import com.zaldetra.truesight.platform.etl.component.management.rest.ComponentManagementClientManager;
import com.zaldetra.truesight.platform.etl.component.tasks.CellSeviceData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class APMComponent extends ComponentType {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Base path shared by update, info, delete, force delete, registration and override
	 * registration, so setApmURI redirects all of them at once.
	 */
	private String apmURI = "/portal/rest/admin/tsps";
	/**
	 * Heartbeat path, held apart from apmURI so that setApmURI leaves heartbeats unchanged.
	 */
	private String apmPingURI= "/portal/rest/admin/tsps";
	/**
	 * Path queried by APMComponentManagementClient.getApplicationJSON.
	 */
	private String apmApplicationsRestURI = "/portal/rest/admin/tsps/application-model";
	
	
	public String getApmURI() {
		return apmURI;
	}


	public void setApmURI(String apmURI) {
		this.apmURI = apmURI;
	}
	
	private static final Log LOGGER = LogManager.getInstance().getLogger(APMComponent.class);
	
	public static final String typeName ="APM";
	
	/**
	 * Epoch millis of the last componentInfoNotification that passed the four-minute throttle;
	 * starting at 0 lets the first call through.
	 */
	long lastComponentInfo = 0;
	public static final String CELL_DESTINATION_KEY = "cell";
	public static final String CELL_DESTINATION_NAME = "Event Destination";
	public static final String CELL_DESTINATION_LABEL = "components.management.tsim.event.channel";
	
	public APMComponent() throws ComponentManagementException {
		setType(typeName);
		setServerDescription("App Visibility Portal");
		setServerDefaultHttpsPort(8100);
		setServerProtocol("HTTPS");
		
		setCheckProtocol(false);
		
		
		// Destination attribute, default "0" and display order 1; later code reads 0 as no
		// destination, a negative value as locally entered cell values and a positive value as
		// another component's server id.
		ComponentAttributeEntity componentAttribute = new ComponentAttributeEntity(
				CELL_DESTINATION_KEY, CELL_DESTINATION_NAME, CELL_DESTINATION_LABEL, "0",
				ComponentAttributeEntity.ComponentAttributeType.CELL, null, CELL_DESTINATION_NAME, CELL_DESTINATION_LABEL,
				1, false, 0, 0, null,null,null);
		
		getAttributes().add(componentAttribute);
		
		// TSIM name
		componentAttribute = new ComponentAttributeEntity("cellname", "cellname", "components.management.cell.host", "", 
				ComponentAttributeEntity.ComponentAttributeType.TEXT, "", "Cell Name", 
				"components.management.cell.host", 2,true,65535,1,null,
				"components.management.cell.host.required",
				"components.management.cell.host.invalid");
		// Hidden until populateCellDetails, on ADD with a destination of -1, sets every attribute
		// to display.
		componentAttribute.setDisplay(false);
		getAttributes().add(componentAttribute);
		
		// TSIM Port
		componentAttribute = new ComponentAttributeEntity("cellport", "cellport", "components.management.cell.port", "1828", 
				ComponentAttributeEntity.ComponentAttributeType.NUMBER, 1828, "Cell Port", 
				"components.management.cell.port", 3,true,65535,1,null,
				"components.management.port.required",
				"components.management.port.invalid");
		componentAttribute.setDisplay(false);
		getAttributes().add(componentAttribute);
		
		// TSIM Encryption Key
		componentAttribute = new ComponentAttributeEntity("cellencryptkey", "cellencryptkey", "components.management.cell.encryptionkey", "", 
				ComponentAttributeEntity.ComponentAttributeType.PASSWORD, "", "Cell encryptkey", 
				"components.management.cell.encryptionkey", 4,true,30,1,null,
				"components.management.cell.key.required",
				"components.management.cell.key.required");
		componentAttribute.setDisplay(false);
		getAttributes().add(componentAttribute);
	}

	@Override
	public ComponentManagementClient createComponentManagementClient() throws ComponentManagementException {
		return new APMComponentManagementClient();
	}

	public String getHeartbeatRestURI() {
		return apmPingURI;
	}

	public String getUpdateRestURI() {
		return apmURI;
	}

	public String getCellServiceInfoRestURI() {
		return apmURI;
	}

	public String getDeleteRestURI() {
		return apmURI;
	}

	public String getForceDeleteRestURI() {
		return apmURI;
	}

	public String getComponentInfoRestURI() {
		return apmURI;
	}

	public String getRegistrationRestURI() {
		return apmURI;
	}

	public String getRegistrationOverrideRestURI() {
		// Same path with the override flag, used when registration is forced.
		return apmURI + "?override=true";
	}

	public String getApplicationsRestURI() {
		return apmApplicationsRestURI;
	}

	@Override
	public void componentInfoNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
		//Check if last call its called before spread over 4 mins
		//we will loop 15 times for 1 hour
		if(System.currentTimeMillis() - 240000L < lastComponentInfo) {
			return;
		}
		// Stamped before the remote call, so a call that throws still suppresses retries for four
		// minutes.
		lastComponentInfo = System.currentTimeMillis();
		
		ComponentInfo componentInfo = ComponentManagementClientManager.getInstance(this).getComponentInfo(this);
		// A null result leaves the OS, version and sub-component list as they were.
		if(componentInfo != null) {
			this.setServerOs(componentInfo.getOS());
			this.setServerVersion(componentInfo.getVersion());
			
			ArrayList<SubComponents> subComponentsList = new ArrayList<SubComponents>();
			
			// Each entry maps a sub-component name to an array read as [total, running]; an array
			// shorter than two throws ArrayIndexOutOfBoundsException.
			Set<Map.Entry<String, int[]>> availability = componentInfo.getComponentAvailability().entrySet();
			for (Iterator iterator = availability.iterator(); iterator.hasNext();) {
				SubComponents subComponents = new SubComponents();
				Map.Entry<String, int[]> intValues = (Map.Entry<String, int[]>) iterator.next();
				 String name = intValues.getKey();
				 
				 subComponents.setName(name);
				 
				 int[] subComponentDetails = intValues.getValue();
				 
				 subComponents.setTotal(subComponentDetails[0]);
				 subComponents.setRunning(subComponentDetails[1]);
				 subComponentsList.add(subComponents);
			}
			
			// Replaces the whole list, so names missing from this response drop out.
			this.setServerSubComponents(subComponentsList);
			
		}
	}
	
	@Override
	public void updateNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
		ComponentManagementClientManager.getInstance(this).update(this);
	}

	@Override
	public void registrationNotification(boolean force,CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
		// Cell details are filled and persisted before registration so the remote call sees the
		// mapped cell values.
		populateCellDetails(calledFrom);
		ComponentManagementClientManager.getInstance(this).registration(this, force);
		
	}

	@Override
	public void initializationNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
		// Same ordering as registration, followed by an update call in place of registration.
		populateCellDetails(calledFrom);
		ComponentManagementClientManager.getInstance(this).update(this);
	}

	/**
	 * This will get call only in case of add component
	 * 
	 * @throws ComponentManagementException
	 */
	private void populateCellDetails(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
		
		if(calledFrom == CMEventListener.CalledFrom.ADD) {
			Integer componentAttributeAsInt = getComponentAttributeAsInt(CELL_DESTINATION_NAME);
			LOGGER.info("componentAttributeAsInt "+componentAttributeAsInt);
			// -1 means the user enters cell name, port and key on this component, so all
			// attributes are made visible.
			if(componentAttributeAsInt == -1) {
				//Centralize case
				Set<ComponentAttributeEntity> attributes = getAttributes();
				attributes.forEach(attr -> {
					attr.setDisplay(true);
				});
				
			} else if(componentAttributeAsInt > 0){
				ComponentType tsimComp = CMService.getInstance().getComponentTypeById(componentAttributeAsInt);
				// Only a target whose type is TSIM, compared case-insensitively, supplies cell
				// values; any other type leaves the attributes untouched.
				if(tsimComp != null && "TSIM".equalsIgnoreCase(tsimComp.getType())) {
					String encrypt = tsimComp.getComponentAttributeValue("cellencryptkey");
					
					Set<ComponentAttributeEntity> attributes = getAttributes();
					attributes.forEach(attr -> {
						if("cellname".equals(attr.getAttributeName())) {
							// Only the name and key are copied here; cellport keeps its own value,
							// default 1828.
							attr.setAttributeValue(tsimComp.getServerDNSName());
						} else if("cellencryptkey".equals(attr.getAttributeName())) {
							attr.setAttributeValue(encrypt);
						}
					});
				}
			}
			// Persists on every ADD, including destination 0, where nothing above changed.
			CMService.getInstance().updateComponentInDB(this);
		}
		
	}

	@Override
	public void deleteNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
		ComponentManagementClientManager.getInstance(this).deleteNotification(this);
	}

	@Override
	public void forceDeleteNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
		ComponentManagementClientManager.getInstance(this).forceDeleteNotification(this);
	}

	@Override
	public void heartbeatNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
		ComponentManagementClientManager.getInstance(this).heartbeat(this);
	}

	@Override
	public Object createRegisterData() throws ComponentManagementException {
		CMService componentManagementService = CMService.getInstance();
		
		CellSeviceData cellSeviceData = new CellSeviceData();
		
		// Value as a string; null skips all cell fields, leaving them unset in the payload.
		String CellChannelValue = getComponentAttributeValue(CELL_DESTINATION_NAME);
		if(CellChannelValue != null) {
			// A non-numeric attribute value throws NumberFormatException here.
			int CellChannelValueInt = Integer.valueOf(CellChannelValue);
			if(CellChannelValueInt > 0) {
				//If any other componennt is mapped then get call on that
				ComponentType cellComponent = componentManagementService.getComponentById(CellChannelValueInt);
				if(cellComponent != null) {
					cellComponent = componentManagementService.getComponentById(CellChannelValueInt);
					cellSeviceData.setCellHost(cellComponent.getServerDNSName());
					cellSeviceData.setCellPort(cellComponent.getComponentAttributeValue("cellport"));
					cellSeviceData.setCellEncryptionKey(cellComponent.getComponentAttributeValue("cellencryptkey"));	
				} else {
					cellComponent = componentManagementService.getComponentById(0);
					// Id no longer resolves, so an empty host and key with port "-1" are sent.
					cellSeviceData.setCellHost("");
					cellSeviceData.setCellPort("-1");
					cellSeviceData.setCellEncryptionKey("");
				}
				
			} else if(CellChannelValueInt < 0){
				//If centralize THEN provide values
				cellSeviceData.setCellHost(getComponentAttributeValue("cellname"));
				cellSeviceData.setCellPort(getComponentAttributeValue("cellport"));
				cellSeviceData.setCellEncryptionKey(getComponentAttributeValue("cellencryptkey"));
			}
		}

	    // Port this server listens on for HTTPS, from its configuration or the default for
	    // WEBSRV_HTTPS.
	    int httpsPort = PortsManager.getConfiguredPortOrDefault(AppProperties.getInstance().getServerHome(), PortsManager.PortComponent.WEBSRV_HTTPS);
	    final Optional<String> fqdn = AppProperties.getInstance().getServerFQDN(); 
	    // The configured FQDN is preferred; otherwise the inherited localInetAddress() supplies
	    // the host.
	    final String tspsHost = fqdn.isPresent() ? fqdn.get() : localInetAddress();
		 
	    cellSeviceData.setTspsHost(tspsHost);
		cellSeviceData.setTspsPort(String.valueOf(httpsPort));
		cellSeviceData.setTspsProtocol("https");

		cellSeviceData.setComponentId(getServerID());
		cellSeviceData.setTenantName(getServerTenant());
		return cellSeviceData;
	}

	@Override
	public Object createUpdateObject()  throws ComponentManagementException {
		CMService componentManagementService = CMService.getInstance();

		CellSeviceData cellSeviceData = new CellSeviceData();
		// Unlike createRegisterData, these defaults are always set, so a null, 0 or unresolved
		// destination still sends host "", port "-1" and key "".
		cellSeviceData.setCellHost("");
		cellSeviceData.setCellPort("-1");
		cellSeviceData.setCellEncryptionKey("");
		
		String CellChannelValue = getComponentAttributeValue(CELL_DESTINATION_NAME);
		LOGGER.info("CELL_DESTINATION_NAME -> " + CELL_DESTINATION_NAME);
		
		if(CellChannelValue != null) {
			int CellChannelValueInt = Integer.valueOf(CellChannelValue);
			// Same destination rules as createRegisterData, but an unresolved id keeps the
			// defaults set above.
			if(CellChannelValueInt > 0) {
				//If any other componennt is mapped then get call on that
				ComponentType cellComponent = componentManagementService.getComponentById(CellChannelValueInt);
				if(cellComponent != null) {
					
					cellSeviceData.setCellHost(cellComponent.getServerDNSName());
					cellSeviceData.setCellPort(cellComponent.getComponentAttributeValue("cellport"));
					cellSeviceData.setCellEncryptionKey(cellComponent.getComponentAttributeValue("cellencryptkey"));	
				}
				
			} else if(CellChannelValueInt < 0){
				//If centralize THEN provide values
				cellSeviceData.setCellHost(getComponentAttributeValue("cellname"));
				cellSeviceData.setCellPort(getComponentAttributeValue("cellport"));
				cellSeviceData.setCellEncryptionKey(getComponentAttributeValue("cellencryptkey"));
			}
		}

	    int httpsPort = PortsManager.getConfiguredPortOrDefault(AppProperties.getInstance().getServerHome(), PortsManager.PortComponent.WEBSRV_HTTPS);
	    final Optional<String> fqdn = AppProperties.getInstance().getServerFQDN(); 
	    final String tspsHost = fqdn.isPresent() ? fqdn.get() : localInetAddress();
		 
	    cellSeviceData.setTspsHost(tspsHost);
		cellSeviceData.setTspsPort(String.valueOf(httpsPort));
		cellSeviceData.setTspsProtocol("https");

		cellSeviceData.setComponentId(getServerID());
		cellSeviceData.setTenantName(getServerTenant());

		return cellSeviceData;
	}

	@Override
	public void initDeleteNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
	}
	

	@Override
	public void connectedNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
	}

	@Override
	public void disconnectedNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
	}

	@Override
	public void errorNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
	}

	@Override
	public void registerationErrorNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
	}

	@Override
	public void initializationErrorNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
	}

	@Override
	public void updateErrorNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
	}

	@Override
	public void deleteErrorNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
	}
	
	@Override
	public void validation(CMEventListener.CalledFrom callFrom) throws ComponentManagementException {
		// Base-class checks run first; the APM-specific checks below only add failures.
		super.validation(callFrom);
		//VALIDATE for unique Tenant name
		List<Component> apms = CMService.getInstance().getComponentsByTypeForTenant(getType(), getServerTenant());
		// Any stored APM for this tenant other than this component fails validation, so only the
		// first can be saved.
		for (Component apm : apms) {
			//in case of update allow
			if (apm.getServerID() != 0 && (apm.getServerID() == this.getServerID())) {
				// Matching non-zero id means this is an update of the same component; an unsaved
				// component does not match a stored id.
				continue;
			}
			throw new ComponentManagementException(
					"component.management.validation.failed.one.ad.per.tenant", "");
		}
		// Rejects IPv4 or IPv6 literals, checked with Guava's InetAddresses.
		if (InetAddresses.isInetAddress(getServerDNSName())) {
			throw new ComponentManagementException(
					"component.management.validation.failed.apm.ip.used.error", "");
		}
		//  in case of non IP, DNS name like localhost
		if (getServerDNSName().split("\\.").length < 3) {
			// Fewer than three dot-separated labels fail: "localhost" gives 1 and "a.b" gives 2,
			// while "a.b.c" gives 3 and passes.
			throw new ComponentManagementException(
					"component.management.validation.failed.apm.ip.used.error", "");
		}
	}
	
	@Override
	public void relatedComponentChangedNotification(ComponentType componet, String change) throws ComponentManagementException {
		// Only deletions matter; the deleted component must be the one this APM forwards cell
		// events to.
		if(change.equals("DELETE") && componet != null) {
			
			Integer CellChannelValue = getComponentAttributeAsInt(CELL_DESTINATION_NAME);
			if(CellChannelValue != null && componet.getServerID() == CellChannelValue) {
				
				//The mapped cell component is deleted, so reset the cell details
				updateComponentAttribute("cellname", "");
				updateComponentAttribute("cellencryptkey", "");
				updateComponentAttribute("cellport", "-1");
				updateComponentAttribute("cell", "0");
				
				// The reset values are saved, then pushed to the portal through an update call.
				CMService.getInstance().updateComponent(this);
				ComponentManagementClientManager.getInstance(this).update(this);
			}
			
		}
	}

	@Override
	public String toString() {
		return super.toString();
	}

}
