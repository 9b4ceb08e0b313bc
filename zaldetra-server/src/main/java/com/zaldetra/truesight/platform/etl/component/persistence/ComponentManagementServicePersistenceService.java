/*
 * Declares component management operations: creating, updating and deleting components, refreshing
 * only their cached copy, updating their OS and version info, and looking them up by id, host and
 * port, type or tenant. The implementation in this package serves every lookup from a cache and
 * scopes most of them to a tenant.
 */
package com.zaldetra.truesight.platform.etl.component.persistence;

import com.zaldetra.truesight.api.dto.Component;

import java.util.List;

/**
 * Service Interface for Component Management CRUD operations
 *
 */

public interface ComponentManagementServicePersistenceService {
    public Component createNewComponent(Component object);
    public Component updateComponent(Component object);
    public void deleteComponent(Integer objectID);
    public Component getComponentById(Integer objectID);
    public Component getComponentByHostPort(String host, String port);
    public List<Component> getAllComponents();
    public List<Component> getComponenstByType(String type); //Must filter by tenant
    public Component getAPMComponentForTenant(String tenant);
    public Component updateComponentCache(Component component);
    public List<Component> getComponenstByTypeForSessionTenant(String type);
    public List<Component> getComponenstByTypeForTenant(String type, String tenant);
    public List<Component> getComponenstByTypeFilterforNonBmcTenant(String type);
    public Component updateComponentInfo(Component component);
    public List<Component> getAllComponentsNoFilters();
}
