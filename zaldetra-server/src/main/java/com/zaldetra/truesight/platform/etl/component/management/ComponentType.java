package com.zaldetra.truesight.platform.etl.component.management;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.ComponentAttributeEntity;
import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.management.listener.CMEventListener.CalledFrom;
import com.zaldetra.truesight.platform.etl.component.management.rest.CMService;
import com.zaldetra.truesight.platform.etl.component.management.rest.ComponentManagementClient;
import com.zaldetra.truesight.platform.etl.component.management.rest.ITDAComponentManagementClient;
import com.zaldetra.truesight.platform.etl.component.management.tasks.ComponentManagementPingTask;
import com.zaldetra.truesight.platform.etl.component.management.tasks.ComponentManagementTask;
import com.zaldetra.truesight.platform.etl.component.management.types.ITDAComponent;
import com.zaldetra.truesight.platform.etl.component.management.types.TSIMComponent;
import com.zaldetra.truesight.platform.etl.component.management.types.TSIMComponentManagementClient;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.persistence.Entity;
import javax.persistence.Transient;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.infinispan.Cache;
import org.json.JSONObject;

/**
 * A kind of managed server (TSIM, APM, ITDA, or a plug-in type): a {@link Component} with the
 * settings its type declares as attributes, and the behaviour that registers, initializes, pings,
 * updates and deletes it, driven by the component-management tasks through the notification
 * hooks. It is stored as a plain Component row; its own fields are runtime state only.
 */
@Entity
public abstract class ComponentType extends Component implements IComponentType {

	private static final long serialVersionUID = 1L;

	private static final Log LOGGER = LogManager.getInstance().getLogger(ComponentType.class);

	private static final String CACHE_NAME = "COMPONENT_MANAGEMENT_CACHE";

	/** Whether the component answered its last call. */
	@Transient
	private volatile boolean active;

	/** Whether the component has been pinged since it was loaded. */
	@Transient
	private volatile boolean pinged;

	protected ComponentType() {
	}

	/**
	 * Stores the status when it changes on a component already stored; a status that cannot be
	 * stored is logged and kept in memory.
	 */
	@Override
	public void setConnectionStatus(ConnectionStatus connectionStatus) {
		boolean changed = connectionStatus != getConnectionStatus();
		super.setConnectionStatus(connectionStatus);
		if (changed && getServerID() != 0) {
			try {
				CMService.getInstance().updateComponentInDB(this);
			} catch (RuntimeException e) {
				LOGGER.error("Cannot store the status " + connectionStatus + " of " + this, e);
			}
		}
	}

	/**
	 * The value of the attribute with this name (or key), null when it has none.
	 *
	 * @throws ComponentManagementException when the type declares no such attribute
	 */
	@Override
	public @Nullable String getComponentAttributeValue(String attributeName) throws ComponentManagementException {
		return attribute(attributeName).getAttributeValue();
	}

	public void updateComponentAttribute(String attributeName, String value) throws ComponentManagementException {
		attribute(attributeName).setAttributeValue(value);
	}

	private ComponentAttributeEntity attribute(String attributeName) throws ComponentManagementException {
		for (ComponentAttributeEntity attribute : getAttributes()) {
			if (attributeName.equals(attribute.getAttributeName()) || attributeName.equals(attribute.getAttributeKey())) {
				return attribute;
			}
		}
		throw new ComponentManagementException("No attribute " + attributeName + " in a " + getType() + " component");
	}

	/**
	 * A component is dropped once deleted: its status is DELETED, or it has left the component
	 * cache.
	 */
	public boolean componentIsDroped() {
		if (getConnectionStatus() == ConnectionStatus.DELETED) {
			return true;
		}
		Optional<Cache<?, ?>> cache = CachesManager.getInstance().getCache(CACHE_NAME);
		return cache.isPresent() && !cache.get().containsKey(getServerID());
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isPinged() {
		return pinged;
	}

	public void setPinged(boolean pinged) {
		this.pinged = pinged;
	}

	public TSTask createComponentTask(ComponentManagementTask.Type type, CalledFrom calledFrom)
			throws ComponentManagementException {
		return new ComponentManagementTask(this, type, calledFrom);
	}

	public TSTask createPingTask() throws Exception {
		return new ComponentManagementPingTask(this);
	}

	/**
	 * The REST client of this type; TSIM and ITDA servers have their own dialect of the calls.
	 */
	public ComponentManagementClient createComponentManagementClient() throws ComponentManagementException {
		if (TSIMComponent.typeName.equals(getType())) {
			return new TSIMComponentManagementClient();
		}
		if (ITDAComponent.typeName.equals(getType())) {
			return new ITDAComponentManagementClient();
		}
		return new ComponentManagementClient();
	}

	/**
	 * Checks of the type itself, after the host, port and tenant checks: an added component must
	 * not duplicate one already managed.
	 */
	public void validation(CalledFrom calledFrom) throws ComponentManagementException {
		if (calledFrom == CalledFrom.ADD) {
			CMService.getInstance().validateDuplicate(this);
		}
	}

	/**
	 * The payloads sent to the component: by default who this server is to it, that is the id the
	 * component has here, its tenant and this server's host name.
	 */
	public Object createRegisterData() throws ComponentManagementException {
		return identity();
	}

	public Object createUpdateObject() throws ComponentManagementException {
		return identity();
	}

	public JSONObject createDeleteObject() throws ComponentManagementException {
		return new JSONObject(identity());
	}

	/**
	 * The identity plus the status this server holds for the component.
	 */
	public Object createHeartbeatObject() throws ComponentManagementException {
		Map<String, Object> heartbeat = identity();
		heartbeat.put("status", String.valueOf(getConnectionStatus()));
		return heartbeat;
	}

	private Map<String, Object> identity() throws ComponentManagementException {
		Optional<String> fqdn = AppProperties.getInstance().getServerFQDN();
		Map<String, Object> identity = new HashMap<>();
		identity.put("serverID", getServerID());
		identity.put("tenantName", getServerTenant());
		identity.put("tspsHostName", fqdn.isPresent() ? fqdn.get() : localInetAddress());
		return identity;
	}

	/**
	 * This server's host name, for when no FQDN is configured.
	 */
	protected String localInetAddress() throws ComponentManagementException {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			throw new ComponentManagementException(e.getMessage());
		}
	}

	public abstract void registrationNotification(boolean force, CalledFrom calledFrom)
			throws ComponentManagementException;

	public abstract void registerationErrorNotification(CalledFrom calledFrom) throws ComponentManagementException;

	public abstract void initializationNotification(CalledFrom calledFrom) throws ComponentManagementException;

	public abstract void initializationErrorNotification(CalledFrom calledFrom) throws ComponentManagementException;

	public abstract void updateNotification(CalledFrom calledFrom) throws ComponentManagementException;

	public abstract void updateErrorNotification(CalledFrom calledFrom) throws ComponentManagementException;

	public abstract void heartbeatNotification(CalledFrom calledFrom) throws ComponentManagementException;

	public abstract void componentInfoNotification(CalledFrom calledFrom) throws ComponentManagementException;

	public abstract void connectedNotification(CalledFrom calledFrom) throws ComponentManagementException;

	public abstract void disconnectedNotification(CalledFrom calledFrom) throws ComponentManagementException;

	public abstract void errorNotification(CalledFrom calledFrom) throws ComponentManagementException;

	public abstract void initDeleteNotification(CalledFrom calledFrom) throws ComponentManagementException;

	public abstract void deleteNotification(CalledFrom calledFrom) throws ComponentManagementException;

	public abstract void forceDeleteNotification(CalledFrom calledFrom) throws ComponentManagementException;

	public abstract void deleteErrorNotification(CalledFrom calledFrom) throws ComponentManagementException;

	/**
	 * Another component was added ("ADD") or deleted ("DELETE").
	 */
	public abstract void relatedComponentChangedNotification(ComponentType component, String change)
			throws ComponentManagementException;

	@Override
	public String toString() {
		return getType() + " component " + getServerID() + " [" + getServerDNSName() + ":" + getServerPort() + ", "
				+ getConnectionStatus() + "]";
	}
}
