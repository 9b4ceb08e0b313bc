/*
 * Keeps one management client per component type string. Each client is built lazily by the
 * component's own factory method on the first request and reused after that. Lookups read the
 * concurrent map without locking, and only a miss takes the shared lock.
 */
package com.zaldetra.truesight.platform.etl.component.management.rest;

import com.zaldetra.truesight.api.dto.exceptions.ComponentManagementException;
import com.zaldetra.truesight.platform.etl.component.management.ComponentType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ComponentManagementClientManager {
    private static Map<String,ComponentManagementClient> CMCMap =
            new ConcurrentHashMap<>();
    private static final Object LOCK = new Object();

    private ComponentManagementClientManager() {
    }

    public static ComponentManagementClient getInstance(ComponentType component)
            throws ComponentManagementException {
        String componentType = component.getType();
        ComponentManagementClient instance = CMCMap.get(componentType);
        if (instance == null) {
            synchronized (LOCK) {
                // Re-read under the lock so that two threads that both missed create only one
                // client for a type; the second thread finds the first one's entry and returns it.
                instance = CMCMap.get(componentType);
                if (instance == null) {
                    instance = component.createComponentManagementClient();
                    CMCMap.put(componentType, instance);
                }
            }
        }
        return instance;
    }
}
