/*
 * Loads every DataProvider entity from the database, converts each one into a ComponentType and
 * stores it in COMPONENT_MANAGEMENT_CACHE keyed by server id, after registering CMEventListener on
 * that cache. initialize does nothing when the cache manager has no such cache.
 * getAllDataProviders runs its query in its own transaction and passes any failure up after
 * rolling back.
 */
package com.zaldetra.truesight.platform.components.cache.initialization;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.listener.ListenersManager;
import com.zaldetra.truesight.api.persistence.PersistenceManager;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.components.cache.CPCacheInitializer;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;
import com.zaldetra.truesight.platform.etl.component.management.listener.CMEventListener;
import com.zaldetra.truesight.platform.etl.component.management.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.hibernate.Query;
import org.hibernate.Session;
import org.infinispan.Cache;

public class CPDataProviderCacheInitializer implements CPCacheInitializer {

    private static final Log mLogger = LogManager.getInstance().getLogger(CPDataProviderCacheInitializer.class);

    @SuppressWarnings("unchecked")
    @Override
    public void initialize() {
        mLogger.info("Started component Cache initialization");

        Optional<Cache<?, ?>> dataProviderCacheOptional = CachesManager.getInstance().getCache("COMPONENT_MANAGEMENT_CACHE");
        if (dataProviderCacheOptional.isPresent()) {
            Cache<Integer, ComponentType> cache = (Cache<Integer, ComponentType>) dataProviderCacheOptional.get();
            // registering Generic Listener
            ListenersManager.getInstance().registerCacheListener(cache, CMEventListener.getInstance());
            // The listener is registered before this load, so it is already attached when the
            // loaded entries are put.
            List<ComponentType> datProviderList = getAllDataProviders();
            mLogger.info("Listerner comp : " + datProviderList);
            // Entries are put one at a time, so two components with the same server id leave only
            // the later one in the cache.
            for (ComponentType component : datProviderList) {
                cache.put(component.getServerID(), component);
            }
            mLogger.info("Completed component Cache initialization");
        }
    }

    /**
     * Requests the cache by name and discards the returned Optional, so the call matters only for
     * what getCache does inside the manager.
     */
    public static void defineCache() {
        CachesManager.getInstance().getCache("COMPONENT_MANAGEMENT_CACHE");
    }

    private List<ComponentType> getAllDataProviders() {
        Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
        List<ComponentType> cmList = new ArrayList<ComponentType>();
        try {
            session.beginTransaction();
            String hql = "from DataProvider DP ";
            Query query = session.createQuery(hql);
            List<?> results = query.list();

            for (Object componentEntity : results) {
                // Each row is cast to Component before conversion, and conversions that return
                // null are dropped, so the list can be shorter than the query result.
                ComponentType component =ConvertUtil.convertDataProviderToComponentType((Component) componentEntity);
                if(component != null){
                    cmList.add(component);
                }
            }
            session.getTransaction().commit();
            return cmList;
        } catch (Exception e) {
            session.getTransaction().rollback();
            e.printStackTrace();
            throw e;
        }
    }
}
