/*
 * Fills DEVICES_CACHE with every Device row keyed by its lower-cased DNS name, and fills the DAO's
 * id-to-name cache with each device id mapped to that same lower-cased name. Both caches are
 * written in one pass over the loaded list, and nothing happens when the manager has no
 * DEVICES_CACHE.
 */
package com.zaldetra.truesight.platform.components.cache.initialization;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.Device;
import com.zaldetra.truesight.api.extended.device.DevicesDao;
import com.zaldetra.truesight.api.persistence.PersistenceManager;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.components.cache.CPCacheInitializer;

import java.util.List;
import java.util.Optional;

import org.hibernate.Session;
import org.infinispan.Cache;

public class CPDeviceCacheInitializer implements CPCacheInitializer {
    
    private static final Log LOGGER = LogManager.getInstance().getLogger(CPDeviceCacheInitializer.class);

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public void initialize() {
        LOGGER.info("Started Device Cache initialization");

        Optional<Cache<?, ?>> deviceCacheOptional = CachesManager.getInstance().getCache("DEVICES_CACHE");
        if (deviceCacheOptional.isPresent()) {
            Cache<String, Device> cache = (Cache<String, Device>) deviceCacheOptional.get();
            // Second cache, taken from DevicesDao rather than the cache manager, maps a device's
            // database id to its lower-cased DNS name.
            Cache<Integer, String> devDbIdToDNSNameCache = DevicesDao.getInstance().getDevIdToDNSNameCache();

            List<Device> deviceList = getAllDevicess();
            // Puts run on a parallel stream in no set order; names differing only in case, such as
            // "Host.A" and "host.a", share key "host.a", and whichever put runs last stays.
            deviceList.parallelStream().forEach(device -> {
                cache.put(device.getDnsName().toLowerCase(), device);
                devDbIdToDNSNameCache.put(device.getDeviceID(), device.getDnsName().toLowerCase());
            });
            
            LOGGER.info("Completed Device Cache initialization");
        }
    }

    /**
     * Only requests DEVICES_CACHE by name; the returned Optional is discarded.
     */
    public static void defineCache() {
        CachesManager.getInstance().getCache("DEVICES_CACHE");
    }

    @SuppressWarnings({ "unchecked" })
    private List<Device> getAllDevicess(){
    	List<Device> deviceList = null;
    	Session session = PersistenceManager.getInstance().getSessionFactory().getCurrentSession();
		session.beginTransaction();
		// HQL over the whole Device entity, run inside a transaction on the session bound to the
		// current context; an empty table yields an empty list and no puts.
		deviceList = session.createQuery("from Device").list();
		session.getTransaction().commit();
		return deviceList;
    }
    
}
