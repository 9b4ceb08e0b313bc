/*
 * Waits on the Elasticsearch connection reaching yellow status, then loads the parent-lookup
 * singleton and hands it to ContainerLookupCache. These are the same three steps
 * CPGroupCacheInitializer runs at its start.
 */
package com.zaldetra.truesight.platform.components.cache.initialization;

import com.zaldetra.truesight.api.advanced.event.cache.EsParentLookUp;
import com.zaldetra.truesight.api.lookup.ContainerLookupCache;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.advanced.event.cache.EsParentLookUpImpl;
import com.zaldetra.truesight.platform.components.cache.CPCacheInitializer;
import com.zaldetra.truesight.platform.components.persistence.es.ESClientConnection;

public class ESCacheInitializer implements CPCacheInitializer {
	
	private static final Log LOGGER = LogManager.getInstance().getLogger(ESCacheInitializer.class);
	
	@Override
	public void initialize() {
		// Comes first so that load runs only after waitForYellow returns.
		ESClientConnection.waitForYellow();
  	
		EsParentLookUp plookup = EsParentLookUpImpl.getInstance();
  	
		plookup.load();
		
		// ContainerLookupCache receives the lookup only after load has finished.
		ContainerLookupCache.setPlookup(plookup);
    	
		LOGGER.info("Finished EsParentLookUp Loading");
	}
}
