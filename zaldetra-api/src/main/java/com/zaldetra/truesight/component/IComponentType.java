package com.zaldetra.truesight.component;

import com.zaldetra.truesight.api.dto.Component.ConnectionStatus;
import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A managed server as the rest of the system sees it through the component cache: where it is,
 * whose it is, what kind it is, how far its connection has got, and its per-type settings.
 */
public interface IComponentType {

	int getServerID();

	String getType();

	String getServerDNSName();

	int getServerPort();

	String getServerProtocol();

	String getServerTenant();

	String getServerDescription();

	ConnectionStatus getConnectionStatus();

	/**
	 * The value of the setting with this attribute name, null when it has none.
	 *
	 * @throws ComponentManagementException when the type declares no such setting
	 */
	@Nullable
	String getComponentAttributeValue(String attributeName) throws ComponentManagementException;

	/**
	 * Same as getComponentAttributeValue, but null also when the type declares no such setting.
	 */
	@Nullable
	default String getComponentAttribute(String attributeName) {
		try {
			return getComponentAttributeValue(attributeName);
		} catch (ComponentManagementException e) {
			return null;
		}
	}

	/**
	 * The value read as an integer; null when the setting is absent or not a number.
	 */
	@Nullable
	default Integer getComponentAttributeAsInt(String attributeName) {
		String value = getComponentAttribute(attributeName);
		if (value == null) {
			return null;
		}
		try {
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
