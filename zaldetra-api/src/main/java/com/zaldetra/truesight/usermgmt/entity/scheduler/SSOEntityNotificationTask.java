package com.zaldetra.truesight.usermgmt.entity.scheduler;

import com.zaldetra.truesight.common.services.SSOService;
import com.zaldetra.truesight.common.services.TSPSServiceFactory;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.usermgmt.entity.Entity;
import com.zaldetra.truesight.usermgmt.entity.EntityType;
import com.zaldetra.truesight.usermgmt.entity.notification.EntityActionEvent;
import com.zaldetra.truesight.usermgmt.entity.notification.EntityNotificationManager;

import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.stream.Collectors;

/**
 * One run of EntityNotificationScheduler for one kind of entity: the names this server holds, per
 * tenant, are compared with those the sign-in service answers for the tenant, ignoring case, and
 * the listeners hear of each one that is gone. A tenant the sign-in service cannot answer for is
 * left alone.
 */
abstract class SSOEntityNotificationTask extends TimerTask
{
    private static final Log LOGGER = LogManager.getInstance().getLogger("UserEntityNotification");

    private final EntityType type;

    SSOEntityNotificationTask(EntityType type)
    {
        this.type = type;
    }

    /**
     * The names this server keeps data for, by tenant.
     */
    abstract Map<String, Set<String>> heldNames() throws Exception;

    abstract Set<String> signInNames(SSOService sso, String tenant) throws Exception;

    abstract EntityActionEvent deletedEvent(Entity entity);

    @Override
    public void run()
    {
        try
        {
            SSOService sso = new TSPSServiceFactory().getService(SSOService.class);
            for (Map.Entry<String, Set<String>> held : heldNames().entrySet())
            {
                String tenant = held.getKey();
                Set<String> known;
                try
                {
                    known = signInNames(sso, tenant).stream().map(String::toLowerCase).collect(Collectors.toSet());
                }
                catch (Exception e)
                {
                    LOGGER.warn("No " + type + " list from the sign-in service for tenant " + tenant + ": " + e.getMessage());
                    continue;
                }
                for (String name : held.getValue())
                {
                    if (!known.contains(name.toLowerCase()))
                    {
                        LOGGER.info(type + " " + name + " of tenant " + tenant + " is gone from the sign-in service");
                        EntityNotificationManager.getInstance().notifyListenersDeleteEvent(deletedEvent(new SSOEntity(name, tenant, type)));
                    }
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.error(type + " notification run failed", e);
        }
    }

    /**
     * A user or user group of a tenant.
     */
    private static final class SSOEntity implements Entity
    {
        private final String name;
        private final String tenantName;
        private final EntityType type;

        SSOEntity(String name, String tenantName, EntityType type)
        {
            this.name = name;
            this.tenantName = tenantName;
            this.type = type;
        }

        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public String getTenantName()
        {
            return tenantName;
        }

        @Override
        public EntityType getType()
        {
            return type;
        }
    }
}
