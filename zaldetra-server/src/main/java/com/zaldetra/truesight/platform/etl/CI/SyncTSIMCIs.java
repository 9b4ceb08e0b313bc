/*
 * Asks a remote server for its CIs and stores each returned CI in a shared cache keyed by CI id
 * and server id, passing each one to the container lookup cache as well. initialize must fetch
 * OTHER_CI_CACHE first. syncCis then sends the request and blocks for replies, and
 * processResponseMsgs files the CIs using parallel streams.
 */
package com.zaldetra.truesight.platform.etl.CI;

import com.zaldetra.sas.ngp.service.message.NGPDestination;
import com.zaldetra.sas.ngp.service.message.NGPMapMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessageService;
import com.zaldetra.sas.ngp.service.message.impl.NGPMessageServiceImpl;
import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.appcontext.CI;
import com.zaldetra.truesight.api.dto.im.CIKey;
import com.zaldetra.truesight.api.lookup.ContainerLookupCache;
import com.zaldetra.truesight.component.IComponentType;

import java.util.ArrayList;
import java.util.Optional;
import java.util.function.Predicate;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.infinispan.Cache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncTSIMCIs {

    private static final Logger LOGGER = LoggerFactory.getLogger("TsimAudit");
    private static final SyncTSIMCIs _instance = new SyncTSIMCIs();
    /**
     * Stays null until initialize finds the cache by name.
     */
    private Cache<CIKey, CI> otherCisCache = null;

    private SyncTSIMCIs() {
    }

    public static SyncTSIMCIs getInstance() {
        return _instance;
    }

    public void initialize() {
        if(LOGGER.isDebugEnabled()) {LOGGER.debug("initializing the CI cache");}
        Optional<Cache<?, ?>> ciCachelist = CachesManager.getInstance().getCache("OTHER_CI_CACHE");
        // If the cache is missing, the field stays null; each later put then throws and the sync
        // reports failure.
        if (ciCachelist.isPresent()) {
            otherCisCache = (Cache<CIKey, CI>) ciCachelist.get();
        } else {
            LOGGER.error("BMC_TS_PL000440E", "No CI list found. Cache is Empty");
        }
    }

    public void syncCis(@NonNull IComponentType dataProvider) {
        sendSyncCIRequest(dataProvider);
    }

    /**
     * Send sync request for CI based on dataprovider
     *
     * @param dataProvider
     */
    private void sendSyncCIRequest( @NonNull IComponentType dataProvider) {
        // Components being deleted, or left in DELETE_ERROR, are skipped and get no request.
        if (Component.ConnectionStatus.INITIALIZING_DELETE != dataProvider.getConnectionStatus()
                && Component.ConnectionStatus.DELETE_ERROR != dataProvider.getConnectionStatus()) {
            if(LOGGER.isDebugEnabled()) {LOGGER.debug("building the CI sync request");}
            NGPMapMessage requestMessage = new NGPMapMessage();
            requestMessage.setDestination(NGPDestination.getJServer(dataProvider.getServerID()));
            requestMessage.setReplyTo(NGPDestination.getTSServer());
            requestMessage.setType("SYNC_REQUEST");
            // The reply filter below accepts only map messages whose type is this same
            // SYNC_OTHER_CI value.
            requestMessage.setString("SYNC_REQUEST_TYPE", "SYNC_OTHER_CI");

            try {
                LOGGER.info("Starting CI sync on leaf TSIM server:"+ dataProvider.getServerDNSName());
                requestMessage.setDeliveryMode(NGPMessage.DeliveryMode.NonPersistent);
                NGPMessageService messageService = NGPMessageServiceImpl.getInstance();
                LOGGER.info("Sent CI sync request to :" + dataProvider.getServerID() + requestMessage);
                //blocking time is the sync timeout (in minutes) from the registration parameters
                ArrayList<NGPMessage> replyMsg = messageService.sendAndWait(requestMessage, dataProvider.getComponentAttributeAsInt("tsimSyncTimeout")*60);
                // The wait above is tsimSyncTimeout times 60, so a setting of 5 gives 300. A null
                // reply skips processing, and the done message is logged either way.
                if (replyMsg != null) {
                    //process the messages
                    boolean result;
                    result = this.processResponseMsgs(replyMsg);
                    // Success or failure is only logged at debug level, and nothing is returned to
                    // the caller.
                    if (result) {
                        LOGGER.debug("CI Sync finished for component - " + dataProvider.getServerDNSName());
                    }
                    else {
                        LOGGER.debug("CI Sync failed for component - " + dataProvider.getServerDNSName());
                    }
                }
                LOGGER.info("Done with CI sync request for :"+ dataProvider.getServerDNSName());
            } catch (Exception ex) {
                LOGGER.error("BMC_TS_PL000540E: Exception while sending the CI_SYNC request", ex);
            }
        }
    }



    /**
     * this processor will take the response messages and process it by adding it to caches.
     * @param replyMsg
     */
    private boolean processResponseMsgs(ArrayList<NGPMessage> replyMsg) {
        // False only when processing throws; a null or empty list returns true.
        boolean status = true;

        if (replyMsg != null && replyMsg.size() > 0) {
            try {
                Predicate<NGPMessage> msgFilter = (NGPMessage msg)->{

                    if (msg instanceof NGPMapMessage) {
                        return "SYNC_OTHER_CI".equals(((NGPMapMessage) msg).getType());
                    }
                    return false;
                };

                // Both loops run in parallel, so puts and lookup-cache calls happen on several
                // threads at once and in no fixed order.
                replyMsg.parallelStream().filter(msgFilter).forEach(msg-> {
                    @SuppressWarnings("unchecked")
					ArrayList<CI> ciList = (ArrayList<CI>) ((NGPMapMessage) msg).getObject("SYNC_DATA");
                    if (ciList != null && ciList.size() > 0) {
                        LOGGER.debug("CI list size ->" + ciList.size());
                        ciList.parallelStream().forEach(ci->{
                            // The key is the CI id plus its server id, so the same id from two
                            // servers gives two entries. A repeat of both replaces the stored CI,
                            // and with parallel streams which copy wins is not fixed.
                            CIKey key = new CIKey(ci.getCiMcUdid(), ci.getCiServerId());
                            otherCisCache.put(key, ci);
                            LOGGER.debug("Added CI " + ci.getCiMcUdid() + ":" + ci.getCiName() + ":" + ci.getCiClassName()
                                + " to the cache");
                            
                            //add to the container -> service lookup cache if needed
                            ContainerLookupCache.populateCiToServiceIfServiceCI(ci);
                        });
                    }
                    else {
                        LOGGER.debug("No component (CI) information found");
                    }
                });

            } catch (Exception ex) {
                // An exception from any parallel task reaches this catch, and CIs already put by
                // other tasks remain in the cache.
                LOGGER.error("BMC_TS_PL000541E: exception while processing the CI_SYNC response", ex);
                status = false;
            }
        }
        else
            LOGGER.debug("Empty reply message for CI sync");

        return status;
    }
}
