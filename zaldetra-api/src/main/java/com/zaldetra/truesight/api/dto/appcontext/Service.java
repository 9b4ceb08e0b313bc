package com.zaldetra.truesight.api.dto.appcontext;

import java.io.Serializable;
import java.util.Objects;

/**
 * A service CI as held in SERVICE_CACHE. The id is the cache key, "serverId+ciId" (CIKey text);
 * serviceId is the CI id and providerId the data provider's server id. Services are equal when
 * their ids are. The status is the text of an AppContextEnums.ServiceStatus.
 */
public class Service implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String serviceId;
    private String providerId;
    private String tenantId;
    private String name;
    private String displayName;
    private String status;
    private AppContextEnums.ServicePriority servicePriority;

    public String getId() {
        return id;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getStatus() {
        return status;
    }

    public AppContextEnums.ServicePriority getServicePriority() {
        return servicePriority;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Service && Objects.equals(id, ((Service) obj).id);
    }
}
