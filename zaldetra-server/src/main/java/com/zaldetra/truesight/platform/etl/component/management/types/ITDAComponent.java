/*
 * Models an IT Data Analytics server as a component type whose lifecycle events are delegated to
 * ITDAUtility rather than to a generic REST client. Registration adds it, initialization
 * initializes it, and both delete and force delete remove it. Update and heartbeat both run the
 * same heartbeat routine. validation allows one such component per tenant, and
 * componentInfoNotification copies the OS, version and per-module [total, running] counts into the
 * server sub-component list. The notification hooks for connection, errors and related components
 * do nothing.
 */
package com.zaldetra.truesight.platform.etl.component.management.types;

import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.componentmanager.SubComponents;
import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.platform.etl.component.itda.ITDAModuleInfo;
import com.zaldetra.truesight.platform.etl.component.itda.ITDAUtility;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;
import com.zaldetra.truesight.platform.etl.component.management.listener.CMEventListener;
import com.zaldetra.truesight.platform.etl.component.management.rest.CMService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ITDAComponent extends ComponentType {

	private static final long serialVersionUID = 1L;
	public static final String typeName ="ITDA";

	/**
	 * Defaults: HTTPS protocol, HTTP port 9797 and HTTPS port 9443, with the protocol check turned
	 * on.
	 */
	public ITDAComponent() throws ComponentManagementException {
		
		setType(typeName);
		setServerDescription("IT Data Analytics Server");
		setServerProtocol("HTTPS");
		setServerDefaultHttpPort(9797);
		setServerDefaultHttpsPort(9443);
		setCheckProtocol(true);
	}

	@Override
	public void validation(CMEventListener.CalledFrom callFrom) throws ComponentManagementException {
		// Base-class checks run first; the one-per-tenant rule only adds a failure.
		super.validation(callFrom);
		List<Component> itdas = CMService.getInstance().getComponentsByTypeForTenant(getType(), getServerTenant());
		// Any stored ITDA for this tenant other than this one fails, so a second per tenant is
		// refused.
		for (Component itda : itdas) {
			//in case of update allow
			if(itda.getServerID() != 0 && (itda.getServerID()== this.getServerID())) {
				// Same non-zero id means an update of this component; unsaved components never
				// match.
				continue;
			}
			throw new ComponentManagementException(
					"component.management.validation.failed.one.itda.per.tenant", "");
		}
	}
	

	@Override
	public void registrationNotification(boolean force, CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
		// The force flag is ignored; registration always goes through addITDA.
		ITDAUtility.addITDA(this);
	}

	@Override
	public void deleteNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
		ITDAUtility.deleteITDA(this);
	}

	@Override
	public void forceDeleteNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
		// Force delete takes the same path as a normal delete.
		ITDAUtility.deleteITDA(this);
	}
	
	@Override
	public void initializationNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
		ITDAUtility.initilizeITDA(this);
	}
	
	@Override
	public void updateNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
		// An update runs the heartbeat routine rather than a separate update call.
		ITDAUtility.heartBeatPerform(this);
	}

	@Override
	public void heartbeatNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
		ITDAUtility.heartBeatPerform(this);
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
	public void relatedComponentChangedNotification(ComponentType componet, String change) throws ComponentManagementException {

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
	public void componentInfoNotification(CMEventListener.CalledFrom calledFrom) throws ComponentManagementException {
		// Unlike the APM type there is no throttle here, so each notification queries the server.
		ITDAModuleInfo componentInfo = ITDAUtility.componentInfoNotification(this);
		if(componentInfo != null) {
			this.setServerOs(componentInfo.getOs());
			this.setServerVersion(componentInfo.getVersion());
			
			ArrayList<SubComponents> subComponentsList = new ArrayList<SubComponents>();
			
			// Each value is read as [total, running]; arrays shorter than two throw
			// ArrayIndexOutOfBoundsException.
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
			
			// Replaces the whole list; a null module info leaves earlier values in place.
			this.setServerSubComponents(subComponentsList);
			
		}
	}
	@Override
	public String toString() {
		return super.toString();
	}

}
