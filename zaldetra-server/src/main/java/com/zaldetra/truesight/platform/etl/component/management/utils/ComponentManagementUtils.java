package com.zaldetra.truesight.platform.etl.component.management.utils;

import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.ComponentAttributeEntity;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * The component types known to this server, and copies between the stored or posted
 * {@link Component} and its {@link ComponentType}. A type is a concrete ComponentType class of the
 * package {@value #TYPES_PACKAGE} with a type name and a description: the built-in ones and those
 * of the plug-in jars that `componenttype add` puts on the class path.
 */
public final class ComponentManagementUtils {

	public static final String TYPES_PACKAGE = "com.zaldetra.truesight.platform.etl.component.management.types";

	private static final Log LOGGER = LogManager.getInstance().getLogger(ComponentManagementUtils.class);

	private static volatile Map<String, Class<? extends ComponentType>> types;

	private ComponentManagementUtils() {
	}

	/**
	 * Scans the class path for the component types, replacing those found before.
	 */
	public static synchronized void loadScannedComponentTypes() throws IOException {
		String path = TYPES_PACKAGE.replace('.', '/');
		ClassLoader loader = ComponentType.class.getClassLoader();
		Map<String, Class<? extends ComponentType>> found = new HashMap<>();
		for (URL url : Collections.list(loader.getResources(path))) {
			for (String className : classNames(url, path)) {
				addType(found, className, loader);
			}
		}
		LOGGER.info("Component types: " + found.keySet());
		types = found;
	}

	private static List<String> classNames(URL url, String path) throws IOException {
		List<String> names = new ArrayList<>();
		URLConnection connection = url.openConnection();
		if (connection instanceof JarURLConnection) {
			connection.setUseCaches(false);
			try (JarFile jar = ((JarURLConnection) connection).getJarFile()) {
				for (JarEntry entry : Collections.list(jar.entries())) {
					String name = entry.getName();
					if (name.startsWith(path + "/") && name.indexOf('/', path.length() + 1) < 0) {
						names.add(name.substring(path.length() + 1));
					}
				}
			}
		} else {
			try {
				String[] files = new File(url.toURI()).list();
				if (files != null) {
					Collections.addAll(names, files);
				}
			} catch (URISyntaxException e) {
				throw new IOException(e);
			}
		}
		List<String> classNames = new ArrayList<>();
		for (String name : names) {
			if (name.endsWith(".class") && name.indexOf('$') < 0) {
				classNames.add(TYPES_PACKAGE + "." + name.substring(0, name.length() - ".class".length()));
			}
		}
		return classNames;
	}

	private static void addType(Map<String, Class<? extends ComponentType>> found, String className,
			ClassLoader loader) {
		try {
			Class<?> type = Class.forName(className, false, loader);
			if (!ComponentType.class.isAssignableFrom(type) || Modifier.isAbstract(type.getModifiers())) {
				return;
			}
			ComponentType component = (ComponentType) type.getDeclaredConstructor().newInstance();
			if (component.getType() != null && !component.getType().isEmpty()
					&& component.getServerDescription() != null && !component.getServerDescription().isEmpty()) {
				found.put(component.getType(), type.asSubclass(ComponentType.class));
			}
		} catch (ReflectiveOperationException | LinkageError e) {
			LOGGER.error("Cannot load the component type " + className, e);
		}
	}

	private static Map<String, Class<? extends ComponentType>> types() {
		if (types == null) {
			try {
				loadScannedComponentTypes();
			} catch (IOException e) {
				LOGGER.error("Cannot scan the component types", e);
				types = new HashMap<>();
			}
		}
		return types;
	}

	/**
	 * A new component of this type, with the attributes and defaults the type declares; null for a
	 * type not known.
	 */
	public static @Nullable ComponentType getComponentFromType(@Nullable String type) {
		Class<? extends ComponentType> typeClass = types().get(type);
		if (typeClass == null) {
			return null;
		}
		try {
			return typeClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			LOGGER.error("Cannot create a component of type " + type, e);
			return null;
		}
	}

	/**
	 * A new component of each known type, by type name.
	 */
	public static Map<String, ComponentType> getComponenstTypes() {
		Map<String, ComponentType> components = new LinkedHashMap<>();
		for (String type : types().keySet()) {
			ComponentType component = getComponentFromType(type);
			if (component != null) {
				components.put(type, component);
			}
		}
		return components;
	}

	/**
	 * Copies a posted or stored component onto a component of its type; attribute values go to the
	 * attributes of the same name that the type declares, the others are dropped.
	 */
	public static void copyComponent(Component from, ComponentType to) {
		copyFields(from, to);
		if (from.getAttributes() != null) {
			for (ComponentAttributeEntity attribute : from.getAttributes()) {
				for (ComponentAttributeEntity declared : to.getAttributes()) {
					if (attribute != null && declared.getAttributeName().equals(attribute.getAttributeName())) {
						declared.setAttributeValue(attribute.getAttributeValue());
					}
				}
			}
		}
	}

	/**
	 * Copies a component onto a plain Component, as the REST calls answer it, with its attributes.
	 */
	public static void copyComponent(ComponentType from, Component to) {
		copyFields(from, to);
		to.setAttributes(new HashSet<>(from.getAttributes()));
	}

	public static List<Component> copyComponentList(List<ComponentType> components) {
		List<Component> copies = new ArrayList<>();
		for (ComponentType component : components) {
			Component copy = new Component();
			copyComponent(component, copy);
			copies.add(copy);
		}
		return copies;
	}

	public static Map<String, Component> copyComponentMap(Map<String, ComponentType> components) {
		Map<String, Component> copies = new LinkedHashMap<>();
		for (Map.Entry<String, ComponentType> entry : components.entrySet()) {
			Component copy = new Component();
			copyComponent(entry.getValue(), copy);
			copies.put(entry.getKey(), copy);
		}
		return copies;
	}

	private static void copyFields(Component from, Component to) {
		to.setServerID(from.getServerID());
		to.setType(from.getType());
		to.setServerDNSName(from.getServerDNSName());
		to.setServerPort(from.getServerPort());
		to.setServerProtocol(from.getServerProtocol());
		to.setServerDefaultHttpPort(from.getServerDefaultHttpPort());
		to.setServerDefaultHttpsPort(from.getServerDefaultHttpsPort());
		to.setCheckProtocol(from.isCheckProtocol());
		to.setServerOs(from.getServerOs());
		to.setServerVersion(from.getServerVersion());
		to.setServerUserName(from.getServerUserName());
		to.setServerPassword(from.getServerPassword());
		to.setServerTenant(from.getServerTenant());
		to.setServerDescription(from.getServerDescription());
		to.setConnectionStatusWithOutDB(from.getConnectionStatus());
		to.setCreateTime(from.getCreateTime());
		to.setLastModifiedTime(from.getLastModifiedTime());
		to.setConnectionErrorMessage(from.getConnectionErrorMessage());
		to.setConnectionErrorCode(from.getConnectionErrorCode());
		to.setServerSubComponents(from.getServerSubComponents());
	}
}
