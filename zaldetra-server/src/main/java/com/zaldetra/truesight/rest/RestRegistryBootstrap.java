/*
 * contextInitialized runs RESTEasy's own startup, adds StatusMapper, then parses the registry file
 * with DOCTYPEs refused. It selects every resource element by XPath and hands each to register.
 * register turns the element's children into a property map, loads and instantiates className, and
 * initializes the instance if it is a listener. It then publishes the instance as a singleton
 * built by RootResource. contextDestroyed destroys the collected listeners before RESTEasy's own
 * shutdown.
 */
package com.zaldetra.truesight.rest;

import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.rest.exception.RESTInvocationException;
import com.zaldetra.truesight.rest.lifecycle.LifecycleListener;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContextEvent;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.jboss.resteasy.plugins.server.resourcefactory.SingletonResource;
import org.jboss.resteasy.plugins.server.servlet.ResteasyBootstrap;
import org.jboss.resteasy.spi.metadata.ResourceBuilder;
import org.jboss.resteasy.spi.metadata.ResourceClass;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serves the resources of the web app's bppmws-rest-registry.xml (the file WSRegistryUtil merges
 * into): one instance of each className, at the root of the servlet's path. Their interfaces carry
 * the method paths but no class path, without which RESTEasy's own registration refuses them. A
 * LifecycleListener is given the entries of its resource element when put in service and told when
 * the web app stops. A RESTInvocationException answers with its own status.
 */
public class RestRegistryBootstrap extends ResteasyBootstrap {

	private static final Log LOGGER = LogManager.getInstance().getLogger(RestRegistryBootstrap.class);
	private static final String REGISTRY_FILE = "bppmws-rest-registry.xml";

	/**
	 * Filled in registry order by register and emptied by contextDestroyed; an instance whose init
	 * throws is never added.
	 */
	private final List<LifecycleListener> listeners = new ArrayList<>();

	/**
	 * Registered as a provider instance in contextInitialized; the exception's message becomes the
	 * plain-text body.
	 */
	public static class StatusMapper implements ExceptionMapper<RESTInvocationException> {
		@Override
		public Response toResponse(RESTInvocationException ex) {
			return Response.status(ex.getStatusCode()).entity(ex.getMessage()).type(MediaType.TEXT_PLAIN).build();
		}
	}

	/** The resource class of a type whose methods, or their interfaces', carry the paths: at "/". */
	private static final class RootResource extends ResourceBuilder {
		/**
		 * Rooted at "/", so the class needs no class-level path. Every public method, inherited
		 * ones included, goes to processMethod except synthetic ones and those declared by Object.
		 */
		static ResourceClass of(Class<?> type) {
			ResourceClassBuilder builder = rootResource(type, "/");
			for (Method method : type.getMethods()) {
				if (!method.isSynthetic() && !method.getDeclaringClass().equals(Object.class)) {
					processMethod(false, builder, type, method);
				}
			}
			return builder.buildClass();
		}
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
		// Must run first: it creates deployment, which the following lines use.
		super.contextInitialized(event);
		deployment.getProviderFactory().registerProviderInstance(new StatusMapper());
		File registry = new File(event.getServletContext().getRealPath("/" + REGISTRY_FILE));
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Any document with a DOCTYPE makes the parse fail, so no external entity is ever
			// resolved.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = factory.newDocumentBuilder().parse(registry);
			NodeList resources = (NodeList) XPathFactory.newInstance().newXPath()
					.evaluate("/bppmws-rest-registry/module/resources/resource", doc, XPathConstants.NODESET);
			// A bad entry is logged inside register and skipped; only a failure to read or parse
			// the file stops all registration.
			for (int i = 0; i < resources.getLength(); i++) {
				register((Element) resources.item(i));
			}
		} catch (Exception ex) {
			LOGGER.error("Cannot read the REST registry " + registry, ex);
		}
	}

	private void register(@NonNull Element resource) {
		Map<Object, Object> properties = new HashMap<>();
		for (Node child = resource.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				// Each child element becomes a property keyed by its tag, text trimmed, e.g.
				// <className> a.B </className> gives className = "a.B". A repeated tag keeps its
				// last value.
				properties.put(child.getNodeName(), child.getTextContent().trim());
			}
		}
		// Without a className child this is null, String.valueOf makes it "null", Class.forName
		// fails and the entry is only logged.
		Object className = properties.get("className");
		try {
			Class<?> type = Class.forName(String.valueOf(className), true, Thread.currentThread().getContextClassLoader());
			// Needs a public or accessible no-argument constructor; this single instance then
			// serves every request.
			Object instance = type.getDeclaredConstructor().newInstance();
			// init runs before registration, so an exception from init skips both the listener
			// list and the resource.
			if (instance instanceof LifecycleListener) {
				((LifecycleListener) instance).init(properties);
				listeners.add((LifecycleListener) instance);
			}
			ResourceClass resourceClass = RootResource.of(type);
			deployment.getRegistry().addResourceFactory(new SingletonResource(instance, resourceClass), null, resourceClass);
			LOGGER.info("REST resource " + className + " registered");
		} catch (Exception | LinkageError ex) {
			LOGGER.error("Cannot register the REST resource " + className, ex);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		// Destroyed in registration order, before RESTEasy shuts down.
		listeners.forEach(LifecycleListener::destroy);
		listeners.clear();
		super.contextDestroyed(event);
	}
}
