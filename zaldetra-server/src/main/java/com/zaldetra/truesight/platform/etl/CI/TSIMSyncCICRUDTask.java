/*
 * Mirrors a CI add, update, delete or overwrite reported by a data provider into the shared cache
 * of CIs, keyed by CIKey (the CI's MC udid plus the provider's server id). process first finds the
 * provider component by server id and acts only if that provider is not being deleted. It then
 * dispatches on the action string to private helpers that read and write the static cache through
 * the mutable _comp field and notify ContainerLookupCache. An update that finds no cached CI sets
 * a reschedule flag, and process checks that flag before the helper's boolean, so the task reports
 * RESCHEDULE rather than SUCCESS or ERROR.
 */
package com.zaldetra.truesight.platform.etl.CI;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.appcontext.CI;
import com.zaldetra.truesight.api.dto.im.CIKey;
import com.zaldetra.truesight.api.extended.ci.CIAssociationHelper;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.lookup.ContainerLookupCache;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.component.IComponentType;

import java.util.Map;
import java.util.Optional;

import org.infinispan.Cache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TSIMSyncCICRUDTask extends TSTask
{
    private static final Logger LOGGER = LoggerFactory.getLogger(TSIMSyncCICRUDTask.class);
    /**
     * Resolved once when the class loads and shared by every task instance; it stays null when
     * CachesManager has no "OTHER_CI_CACHE".
     */
    private static Cache<CIKey, CI> otherCisCache = null;
    private CI _comp = null;
    private CI _oldCi = null;
    private String syncAction = null;
    private String key = null;
    private boolean rescheduleRequired = false;

    static
    {
        Optional<Cache<?, ?>> ciCachelist = CachesManager.getInstance().getCache("OTHER_CI_CACHE");
        if (ciCachelist.isPresent())
        {
            otherCisCache = (Cache<CIKey, CI>) ciCachelist.get();
        }
    }

    public TSIMSyncCICRUDTask(CI compToSync, String syncAction)
    {
        this._comp = compToSync;
        this.syncAction = syncAction;
        // compToSync must not be null, because the group key is taken from its server id here, at
        // construction.
        this.key = String.valueOf(_comp.getCiServerId());
    }

    public TSIMSyncCICRUDTask(CI compToSync, CI compToReplace, String syncAction)
    {
        this._comp = compToSync;
        this._oldCi = compToReplace;
        this.syncAction = syncAction;
        this.key = String.valueOf(_comp.getCiServerId());
    }

    @Override
    public RESULT process(Map<String, Object> queueDataMap)
    {
        // With no component for this server id, syncResult stays false and the task returns ERROR.
        Optional<IComponentType> dpOpt = ComponentsDAO.getComponentById(_comp.getCiServerId());
        boolean syncResult = false;
        if (dpOpt.isPresent())
        {
            IComponentType component = dpOpt.get();
            // Providers in DELETE_ERROR or INITIALIZING_DELETE state are skipped, and the task
            // then returns ERROR.
            if (!(component.getConnectionStatus().equals(Component.ConnectionStatus.DELETE_ERROR) || component.getConnectionStatus().equals(Component.ConnectionStatus.INITIALIZING_DELETE)))
            {
                switch (syncAction)
                {
                    case "CI_ADD":
                        LOGGER.debug("Received Sync add action");
                        syncResult = addCIToCache();
                        LOGGER.debug("Done Sync add action with result " + syncResult);
                        break;
                    case "CI_UPDATE":
                        LOGGER.debug("Received Sync update action");
                        syncResult = updateCIInCache();
                        LOGGER.debug("Done Sync add action with result" + syncResult);
                        break;
                    case "CI_DELETE":
                        LOGGER.debug("Received Sync delete action");
                        syncResult = removeCIfromCache();
                        LOGGER.debug("Done Sync add action with result" + syncResult);
                        break;
                    case "CI_OVERWRITE":
                        LOGGER.debug("Received Sync overwrite action");
                        if (_oldCi != null)
                        {
                            // The helpers read only _comp, so overwrite swaps the old CI in to
                            // remove it under its own key, then restores the new CI and adds it.
                            // The result is true only if both steps succeed, and with no old CI it
                            // stays false, giving ERROR.
                            CI _ciToadd = _comp;
                            _comp = _oldCi;
                            syncResult = removeCIfromCache();
                            _comp = _ciToadd;
                            syncResult = addCIToCache() && syncResult;
                        }
                        LOGGER.debug("Done Sync overwrite action with result" + syncResult);
                        break;
                    default:
                        LOGGER.error("Unkown Sync action received. Request aborted. Action =" + syncAction);
                }
            }
            else
            {
                LOGGER.error("Dataprovider " + component.getServerDNSName() + " is either not connected or not initialized. Aborting Sync request");
            }
        }
        // Checked first, so an update whose CI was missing returns RESCHEDULE even though
        // updateCIInCache returned true.
        if (isRescheduleRequired())
        {
            return RESULT.RESCHEDULE;
        }
        if (!syncResult)
        {
            return RESULT.ERROR;
        }
        return RESULT.SUCCESS;
    }// end of process

    private boolean addCIToCache()
    {
        int serverId = _comp.getCiServerId();
        CIKey key = new CIKey(_comp.getCiMcUdid(), serverId);
        CI ciInCache = otherCisCache.get(key);
        // Adding is idempotent: an entry already under this key is left as is,
        // ContainerLookupCache is not notified, and the method still returns true.
        if (ciInCache == null)
        {
            otherCisCache.put(key, _comp);
            ContainerLookupCache.ciAdded(_comp);
        }
        else
        {
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("Component with CIKey " + key + " already present in Cache. Ignoring the Sync request");
        }
        return true;
    }

    private boolean updateCIInCache()
    {
        boolean isUpdated = true;
        int serverId = _comp.getCiServerId();
        CIKey key = new CIKey(_comp.getCiMcUdid(), serverId);
        CI ciInCache = otherCisCache.get(key);
        if (ciInCache != null)
        {
            // Conditional replace succeeds only if the entry still equals the value read just
            // above; if it changed in between, false is returned and the task reports ERROR.
            isUpdated = otherCisCache.replace(key, ciInCache, _comp);
        }
        else
        {
            // A missing CI is not added here; the flag lets the update be retried later, for
            // example after a pending add has run.
            setRescheduleRequired(true);
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.warn("Component with same key " + key + " does not exists in Cache. Ignoring the Sync request. Task is set to reschedule");
            }
        }
        return isUpdated;
    }

    private boolean removeCIfromCache()
    {
        LOGGER.info("Starting the removal of CI");
        boolean isRemoved = true;
        CIKey key = new CIKey(_comp.getCiMcUdid(), _comp.getCiServerId());
        try
        {
            CI ciFromCache = otherCisCache.get(key);
            if (ciFromCache != null)
            {
                //remove from Application context If CI is configured for any Application
                updateCIToAppAssociation(key);
                // Associations and the lookup cache are updated before the entry is removed, so a
                // failure in either leaves the CI in the cache.
                ContainerLookupCache.ciDeleted(_comp);
                CI removedCI = otherCisCache.remove(key);
                isRemoved = true;
            }
            else
            {
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("CI " + key + " is not present in cache or already removed.");
            }

        }
        catch (Exception ex)
        {
            LOGGER.error("BMC_TS-PL500234E", "Error while removing the data from cache", ex);
            // Any exception, for example from the association helper, makes the task report ERROR.
            isRemoved = false;
        }
        return isRemoved;
    }

    private void updateCIToAppAssociation(CIKey ciKey)
    {
        CIAssociationHelper.getInstance().updateAssociationForDeletedCI(ciKey);
    }

    @Override
    public String getTaskGroupKey()
    {
        // Server id as text, so every task for the same provider returns the same group key.
        return key;
    }

    public boolean isRescheduleRequired()
    {
        return rescheduleRequired;
    }

    public void setRescheduleRequired(boolean rescheduleRequired)
    {
        this.rescheduleRequired = rescheduleRequired;
    }
}
