/*
 * Mirrors the adding or deleting of a CI relationship into two caches of relationship sets, one
 * keyed by the relationship's provider and one keyed by its consumer. process applies the same
 * gate as the CI task: the provider component must exist and must not be in a deleting state. Sets
 * read from a cache are changed in place and then written back under the same key. Adding an
 * already known relation only copies its active flag, leaving the consumer cache and
 * ContainerLookupCache untouched. Deleting stops early when the provider set exists but lacks the
 * relation, and there is no reschedule path, so every failure or unknown action yields ERROR.
 */
package com.zaldetra.truesight.platform.etl.CI;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.appcontext.CIRelationship;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.lookup.ContainerLookupCache;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.component.IComponentType;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.infinispan.Cache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TSIMSyncCIRelationCRUDTask extends TSTask
{
    /**
     * Logs go to the logger named "TsimAudit" rather than to one named after this class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("TsimAudit");
    private static Cache<String, Set<CIRelationship>> ciProviderCache = null;
    private static Cache<String, Set<CIRelationship>> ciConsumerCache = null;
    private CIRelationship cirelation;
    private String syncAction = null;
    private String key;
    public static final String CI_REL_OBJ = "CI_REL_OBJ";

    static
    {
        Optional<Cache<?, ?>> ciProviderCachelist = CachesManager.getInstance().getCache("CI_PROVIDER_CACHE");
        if (ciProviderCachelist.isPresent())
        {
            ciProviderCache = (Cache<String, Set<CIRelationship>>) ciProviderCachelist.get();
        }
        else
        {
            // The provider and consumer caches are looked up independently, and each stays null
            // when its cache is not registered; only a warning is logged.
            LOGGER.warn("No CI Relations list found for providers. Cache is Empty." + "Please check TSIM registration status");
        }
        Optional<Cache<?, ?>> ciConsumerCachelist = CachesManager.getInstance().getCache("CI_CONSUMER_CACHE");
        if (ciConsumerCachelist.isPresent())
        {
            ciConsumerCache = (Cache<String, Set<CIRelationship>>) ciConsumerCachelist.get();
        }
        else
        {
            LOGGER.warn("No CI Relations list found for consumers. Cache is Empty." + "Please check TSIM registration status");
        }
    }

    public TSIMSyncCIRelationCRUDTask(CIRelationship cirelation, String syncAction)
    {
        this.syncAction = syncAction;
        this.cirelation = cirelation;
        // cirelation must not be null; its server id becomes the group key.
        this.key = String.valueOf(cirelation.getServerId());

    }

    @Override
    public RESULT process(Map<String, Object> queueDataMap)
    {
        Optional<IComponentType> dpOpt = ComponentsDAO.getComponentById(cirelation.getServerId());
        boolean syncResult = false;
        if (dpOpt.isPresent())
        {
            IComponentType component = dpOpt.get();
            if (!(component.getConnectionStatus().equals(Component.ConnectionStatus.DELETE_ERROR) || component.getConnectionStatus().equals(Component.ConnectionStatus.INITIALIZING_DELETE)))
            {
                switch (syncAction)
                {
                    case "CI_REL_ADD":
                        LOGGER.debug("Received Sync add CI Relation action");
                        syncResult = addCIRelationToCache(component);
                        LOGGER.debug("Done Sync add CI relation action with result " + syncResult);
                        break;
                    case "CI_REL_DELETE":
                        LOGGER.debug("Received Sync delete CI Relation action");
                        syncResult = removeCIRelationfromCache();
                        LOGGER.debug("Done Sync delete CI relation action with result" + syncResult);
                        break;

                    default:
                        LOGGER.error("Unknown Sync action received for CI Relations. Request aborted. Action =" + syncAction);
                }
            }
            else
            {
                LOGGER.error("Dataprovider " + component.getServerDNSName() + " is either not connected or not initialized. Aborting CI Relations Sync request");
            }
        }
        // Also reached when no component exists, when the provider is being deleted, or when the
        // action is unknown.
        if (!syncResult)
        {
            return RESULT.ERROR;
        }
        return RESULT.SUCCESS;
    }

    private boolean addCIRelationToCache(IComponentType component)
    {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("addCIRelationToCache() -- Start adding of CI Relation -- " + cirelation);

        // Check whether CI Relation exists for Provider under ciProviderCache 
        // If exists then check whether the relations status is same as new relation status
        // If relation status is NOT same as new relation status then overwrite it
        //else proceed further

        String provider = cirelation.getProvider();
        Set<CIRelationship> existingProviderRelns = ciProviderCache.get(provider);
        if (null != existingProviderRelns)
        {

            // Membership and the loop's matching both rely on CIRelationship.equals and hashCode.
            if (existingProviderRelns.contains(cirelation))
            {


                // Stored elements equal to the incoming relation take its active flag, so the
                // cached objects are updated rather than replaced.
                for (CIRelationship cirel : existingProviderRelns)
                {
                    if (cirel.equals(cirelation) && cirel.isActive() != cirelation.isActive())
                    {
                        cirel.setActive(cirelation.isActive());
                    }
                }

                ciProviderCache.replace(provider, existingProviderRelns);

                // This early return skips the consumer cache and the lookup notification, so only
                // relations new to the provider set reach them.
                return true;
            }
            else
            {
                existingProviderRelns.add(cirelation);
                // Writes the changed set back so the cache holds it under the same provider key.
                ciProviderCache.replace(provider, existingProviderRelns);

            }

        }
        else
        {
            // First relation for this provider: a new set is created and stored with put.
            existingProviderRelns = new HashSet<CIRelationship>();
            existingProviderRelns.add(cirelation);
            ciProviderCache.put(provider, existingProviderRelns);
        }

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("addCIRelationToCache() -- Added CI Relation " + cirelation + " to the CI Provider cache");

        String consumer = cirelation.getConsumer();

        Set<CIRelationship> existingConsumerRelns = ciConsumerCache.get(consumer);
        if (null != existingConsumerRelns)
        {
            // Set semantics ignore a relation the consumer already has, so repeating an add does
            // not duplicate it.
            existingConsumerRelns.add(cirelation);
            ciConsumerCache.replace(consumer, existingConsumerRelns);

        }
        else
        {
            existingConsumerRelns = new HashSet<CIRelationship>();
            existingConsumerRelns.add(cirelation);
            ciConsumerCache.put(consumer, existingConsumerRelns);
        }

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("addCIRelationToCache() -- Added CI Relation " + cirelation + " to the CI consumer cache");
            LOGGER.debug("addCIRelationToCache() -- End");
        }

        // Notified only after both caches hold the new relation.
        ContainerLookupCache.ciRelationshipAdded(cirelation);
        return true;

    }

    private boolean removeCIRelationfromCache()
    {
        LOGGER.debug("Starting the removal of CI Relation");
        boolean isRemoved = false;

        try
        {
            String provider = cirelation.getProvider();
            Set<CIRelationship> existingProviderRelns = ciProviderCache.get(provider);

            // A provider set that exists but lacks the relation means it was already removed, so
            // true is returned without notifying the lookup cache or touching the consumer cache.
            // A null provider set falls through, so the consumer cache is still cleaned.
            if (null != existingProviderRelns && !existingProviderRelns.contains(cirelation))
            {
                return true;
            }

            ContainerLookupCache.ciRelationshipDeleted(cirelation);
            // The early return above handles any non-null set without the relation, so the else
            // branch runs only when the provider has no set at all.
            if (null != existingProviderRelns && existingProviderRelns.size() > 0)
            {
                existingProviderRelns.remove(cirelation);
                // Removing the last relation leaves an empty set stored under the provider key;
                // the key itself is not removed.
                ciProviderCache.replace(provider, existingProviderRelns);
            }
            else
            {
                LOGGER.warn("CI Relation is not present in cache or already removed from provider cache.");
            }

            String consumer = cirelation.getConsumer();
            Set<CIRelationship> existingConsumerRelns = ciConsumerCache.get(consumer);
            // The consumer side is handled independently of the provider side, so a consumer entry
            // is removed even when the provider set was missing.
            if (null != existingConsumerRelns && existingConsumerRelns.size() > 0)
            {
                existingConsumerRelns.remove(cirelation);
                ciConsumerCache.replace(consumer, existingConsumerRelns);
            }
            else
            {
                LOGGER.warn("CI Relation is not present in cache or already removed from consumer cache.");
            }

            // True even when neither cache held the relation; only an exception leaves this false.
            isRemoved = true;

        }
        catch (Exception ex)
        {
            // By this point the lookup cache may already have been notified and the provider set
            // changed, as there is no rollback.
            LOGGER.error("BMC_TS-PL500234E", "Error while removing the data from cache", ex);
        }

        return isRemoved;
    }

    @Override
    public String getTaskGroupKey()
    {
        // Same grouping as the CI task: tasks for one provider server id share a key.
        return this.key;
    }

}
