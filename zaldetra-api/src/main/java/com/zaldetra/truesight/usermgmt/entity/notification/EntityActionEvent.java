package com.zaldetra.truesight.usermgmt.entity.notification;

import com.zaldetra.truesight.usermgmt.entity.Entity;
import com.zaldetra.truesight.usermgmt.entity.EntityType;

/**
 *  Info about entities (user, usergroup and things which are external to the system). Event generated for addition and deletion events.
 */

public class EntityActionEvent
{
    private EntityType type = null;
    private String name;
    private String tenantName;

    /**
     * Creates event from given entity
     * @param entity
     */
    public EntityActionEvent(Entity entity)
    {
        // Takes tenant, name and type as the entity returns them, with no case change; a null
        // entity throws NullPointerException.
        this.tenantName = entity.getTenantName();
        this.name = entity.getName();
        this.type = entity.getType();
    }

    /**
     * Creates event for given entity with given info
     * @param tenantName
     * @param name
     * @param type
     */
    public EntityActionEvent(String tenantName, String name, EntityType type)
    {
        // Type may be null here, but EntityNotificationManager cannot route such an event, since
        // its map lookup rejects a null key.
        this.tenantName = tenantName;
        this.name = name;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }
    
    public String getTenantName()
    {
        return tenantName;
    }

    public EntityType getType()
    {
        return type;
    }

    @Override
    public String toString()
    {
        return "EntityActionEvent [type=" + type + ", name=" + name + ", tenantName=" + tenantName + "]";
    }


}
