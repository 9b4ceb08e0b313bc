/*
 * Looks up the server stored under a fixed key in the cache named SERVER_CACHE. It returns an
 * empty Optional when that cache is not registered or holds nothing for the key.
 */
package com.zaldetra.truesight.api.extended.server;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.Server;

import java.util.Optional;

import org.infinispan.Cache;

public class Servers {
	
	public static final String CURRENT_SERVER_CACHE_KEY = "CURRENT_SERVER_CACHE_KEY";
	
	public static Optional<Server> getCurrentServer() {
		Server retServer = null;
		Optional<Cache<?,?>> serverCacheOpt = CachesManager.getInstance().getCache("SERVER_CACHE");
		if(serverCacheOpt.isPresent()) {
			Cache<String, Server> serverCache = (Cache<String, Server>)serverCacheOpt.get();
			retServer = serverCache.get(Servers.CURRENT_SERVER_CACHE_KEY);
		}
		return Optional.ofNullable(retServer);
	}
	
}
