/*
 * Prepares component management at startup and caches every persisted component by its server ID.
 * initialize first wires the parent lookup into ContainerLookupCache, loads scanned component
 * types and loads logback files. It then converts each component row to a ComponentType and stores
 * it. IOException from the preparation steps is logged and leaves the cache unfilled.
 */
package com.zaldetra.truesight.platform.components.cache.initialization;

import com.zaldetra.truesight.api.advanced.event.cache.EsParentLookUp;
import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.lookup.ContainerLookupCache;
import com.zaldetra.truesight.api.persistence.PersistenceManager;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.advanced.event.cache.EsParentLookUpImpl;
import com.zaldetra.truesight.platform.components.cache.CPCacheInitializer;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;
import com.zaldetra.truesight.platform.etl.component.management.utils.ComponentManagementUtils;
import com.zaldetra.truesight.platform.etl.component.management.utils.ConvertUtil;
import com.zaldetra.truesight.platform.etl.component.management.utils.LogbackLoadUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.hibernate.Query;
import org.hibernate.Session;
import org.infinispan.Cache;

public class CPComponentManagerCacheInitializer implements CPCacheInitializer {

	private static final Log LOGGER = LogManager.getInstance().getLogger(CPComponentManagerCacheInitializer.class);

	/**
	 * Method to initialize cache data.
	 */
	@Override
	public void initialize() {
		// The preparation calls share the try with the cache fill, so an IOException from any of
		// them skips the loading below entirely.
		try {
			EsParentLookUp plookup = EsParentLookUpImpl.getInstance();
			ContainerLookupCache.setPlookup(plookup);
			ComponentManagementUtils.loadScannedComponentTypes();
			LogbackLoadUtils.loadLogbcakFiles();

			LOGGER.info("Started CPComponentManagerCacheInitializer initialization");
			Optional<Cache<?, ?>> dataProviderCacheOptional = CachesManager.getInstance()
					.getCache("COMPONENT_MANAGEMENT_CACHE");
			if (dataProviderCacheOptional.isPresent()) {
				Cache<Integer, ComponentType> cache = (Cache<Integer, ComponentType>) dataProviderCacheOptional.get();
				List<ComponentType> datProviderList = getAllComponents();
				for (ComponentType component : datProviderList) {
					// Components are keyed by server ID, so a later component with the same ID
					// overwrites an earlier one.
					cache.put(component.getServerID(), component);
				}
				LOGGER.info("Completed CPComponentManagerCacheInitializer initialization");
			}
		} catch (IOException e) {
			LOGGER.error("", e);
		}
	}

	/**
	 * Method to create cache structure.
	 */
	public static void defineCache() {
		CachesManager.getInstance().getCache("COMPONENT_MANAGEMENT_CACHE");
	}

	private List<ComponentType> getAllComponents() {
		Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
		List<Component> dpList = null;
		List<ComponentType> cmList = new ArrayList<ComponentType>();
		try {
			session.beginTransaction();
			String hql = "from Component DP ";
			Query query = session.createQuery(hql);
			dpList = (List<Component>) query.list();
			for (Component componentEntity : dpList) {
				ComponentType component = ConvertUtil.convertDataProviderToComponentType(componentEntity);
				// Rows whose conversion returns null are dropped, so the returned list can be
				// shorter than the table.
				if (component != null)
					cmList.add(component);
			}
			session.getTransaction().commit();
		} catch (Exception e) {
			session.getTransaction().rollback();
			LOGGER.error("", e);
		}
		return cmList;
	}
}
