/*
 * Asks a remote server for its CI relationships and files each one in two shared caches, one keyed
 * by provider and one by consumer, then reports it to the container lookup cache. initialize must
 * run first so that it can fetch both caches by name from CachesManager. syncCiRelations then
 * builds a request, blocks on sendAndWait for the replies, and hands them to processResponseMsgs.
 * One instance is shared, and this code only ever adds to the caches.
 */
package com.zaldetra.truesight.platform.etl.CI;

import com.zaldetra.sas.ngp.service.message.NGPDestination;
import com.zaldetra.sas.ngp.service.message.NGPMapMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessageService;
import com.zaldetra.sas.ngp.service.message.impl.NGPMessageServiceImpl;
import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.appcontext.CIRelationship;
import com.zaldetra.truesight.api.lookup.ContainerLookupCache;
import com.zaldetra.truesight.component.IComponentType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.infinispan.Cache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncTSIMCIRelations {

    private static final Logger LOGGER = LoggerFactory.getLogger("TsimAudit");
    private static final SyncTSIMCIRelations _instance = new SyncTSIMCIRelations();
    /**
     * Maps a provider id to every relationship that names it as provider; it stays null until
     * initialize finds CI_PROVIDER_CACHE.
     */
    private Cache<String, Set<CIRelationship>> ciProviderCache = null;
    private Cache<String, Set<CIRelationship>> ciConsumerCache = null;

    private SyncTSIMCIRelations() {
    }

    public static SyncTSIMCIRelations getInstance() {
        return _instance;
    }

    public void initialize() {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("initializing the CI Relations cache for Providers and Consumers");
        }
        // A missing cache only logs a warning and leaves the field null, so a later sync throws
        // when it reaches a relationship and processResponseMsgs reports failure.
        Optional<Cache<?, ?>> ciProviderCachelist = CachesManager.getInstance().getCache("CI_PROVIDER_CACHE");
        if (ciProviderCachelist.isPresent()) {
            ciProviderCache = (Cache<String, Set<CIRelationship>>) ciProviderCachelist.get();
        } else {
            LOGGER.warn("No CI Relations list found for providers. Cache is Empty."
                    + "Please check TSIM registration status");
        }
        Optional<Cache<?, ?>> ciConsumerCachelist = CachesManager.getInstance().getCache("CI_CONSUMER_CACHE");
        if (ciConsumerCachelist.isPresent()) {
            ciConsumerCache = (Cache<String, Set<CIRelationship>>) ciConsumerCachelist.get();
        } else {
            LOGGER.warn("No CI Relations list found for consumers. Cache is Empty."
                    + "Please check TSIM registration status");
        }
    }

    public void syncCiRelations(@NonNull IComponentType dataProvider) {
        sendSyncCIRequest(dataProvider);
    }

    /**
     * Send sync request for CI based on dataprovider
     *
     * @param dataProvider
     */
    private void sendSyncCIRequest(@NonNull IComponentType dataProvider) {
        // Components that are being deleted, or whose delete failed, get no request, and the
        // method returns quietly.
        if (Component.ConnectionStatus.INITIALIZING_DELETE != dataProvider.getConnectionStatus()
                && Component.ConnectionStatus.DELETE_ERROR != dataProvider.getConnectionStatus()) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("building the CI Relation sync request");
            }
            NGPMapMessage requestMessage = new NGPMapMessage();
            // The request goes to the server named by the component's server ID, and replies are
            // addressed to the TS server destination.
            requestMessage.setDestination(NGPDestination.getJServer(dataProvider.getServerID()));
            requestMessage.setReplyTo(NGPDestination.getTSServer());
            requestMessage.setType("SYNC_REQUEST");
            // The reply filter in processResponseMsgs expects replies whose type is this same
            // SYNC_CI_RELATIONS value.
            requestMessage.setString("SYNC_REQUEST_TYPE", "SYNC_CI_RELATIONS");

            try {
                LOGGER.info("Starting CI Relation sync on leaf TSIM server:" + dataProvider.getServerDNSName());
                requestMessage.setDeliveryMode(NGPMessage.DeliveryMode.NonPersistent);
                NGPMessageService messageService = NGPMessageServiceImpl.getInstance();
                LOGGER.info("Sent CI Relation sync request to :"
                        + dataProvider.getServerID() + requestMessage);
                //blocking time is the sync timeout (in minutes) from the registration parameters
                ArrayList<NGPMessage> replyMsg = messageService.sendAndWait(requestMessage, dataProvider.getComponentAttributeAsInt("tsimSyncTimeout") * 60);
                // The wait above is tsimSyncTimeout times 60, so a setting of 5 gives 300. A null
                // reply skips processing, and the done message below is logged either way.
                if (replyMsg != null) {
                    //process the messages
                    boolean result;
                    result = this.processResponseMsgs(replyMsg);
                    // The outcome is only logged at debug level, so callers cannot tell success
                    // from failure.
                    if (result) {
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("CI Relation Sync finished for component - " + dataProvider.getServerDNSName());
                        }
                    } else if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("CI Relation Sync failed for component - " + dataProvider.getServerDNSName());
                    }
                }
                LOGGER.info("Done with CI Relation sync request for :" + dataProvider.getServerDNSName());
            } catch (Exception ex) {
                LOGGER.error("BMC_TS_PL000540E: Exception while sending the SYNC_CI_RELATIONS request", ex);
            }
        }
    }

    /**
     * this processor will take the response messages and process it by adding it to caches.
     *
     * @param replyMsg
     */
    private boolean processResponseMsgs(ArrayList<NGPMessage> replyMsg) {
        // Stays true unless an exception escapes the processing below; a null or empty reply list
        // also returns true.
        boolean status = true;

        if (replyMsg != null && replyMsg.size() > 0) {
            try {
                // Messages that are not map messages, or whose type is not SYNC_CI_RELATIONS, are
                // ignored.
                Predicate<NGPMessage> msgFilter = msg -> {
                    if (msg instanceof NGPMapMessage) {
                        return "SYNC_CI_RELATIONS".equals(((NGPMapMessage) msg).getType());
                    }
                    return false;
                };

                replyMsg.stream().filter(msgFilter).forEach(msg -> {

                    @SuppressWarnings("unchecked")
					ArrayList<CIRelationship> ciRelationsList = (ArrayList<CIRelationship>) ((NGPMapMessage) msg).getObject("SYNC_DATA");

                    if (ciRelationsList != null && ciRelationsList.size() > 0) {
                        LOGGER.debug("CI Relations list size ->" + ciRelationsList.size());
                        for ( CIRelationship ciRelationship : ciRelationsList ) {
                            LOGGER.debug("ci relation to be added -- " + ciRelationship);
                            
                            //add to provider cache
                            String provider = ciRelationship.getProvider();
                            // Get, add and replace update the provider's set and write it back
                            // under the same key, and a relationship equal to one already in the
                            // set is not stored twice.
                            Set<CIRelationship> existingProviderRelns = ciProviderCache.get(provider);
                            if (null != existingProviderRelns) {
                                existingProviderRelns.add(ciRelationship);
                                ciProviderCache.replace(provider, existingProviderRelns);
                            } else {
                                // For the first relationship of a provider, a new set is created
                                // and put in the cache.
                                existingProviderRelns = new HashSet<>();
                                existingProviderRelns.add(ciRelationship);
                                ciProviderCache.put(provider, existingProviderRelns);
                            }
                            LOGGER.debug("Added CI Relation " + ciRelationship + " to the CI Provider cache");
                            
                            //add to the consumer cache
                            String consumer = ciRelationship.getConsumer();
                            // The same update as for the provider, keyed this time by the
                            // consumer, so each relationship can be reached from both ends.
                            Set<CIRelationship> existingConsumerRelns = ciConsumerCache.get(consumer);
                            if (null != existingConsumerRelns) {
                                existingConsumerRelns.add(ciRelationship);
                                ciConsumerCache.replace(consumer, existingConsumerRelns);
                            } else {
                                existingConsumerRelns = new HashSet<>();
                                existingConsumerRelns.add(ciRelationship);
                                ciConsumerCache.put(consumer, existingConsumerRelns);
                            }
                            LOGGER.debug("Added CI Relation " + ciRelationship + " to the CI Consumer cache");
                            
                            //add to the look up cache
                            ContainerLookupCache.ciRelationshipAdded(ciRelationship);
                        }
                    } else {
                        LOGGER.debug("No component (CI Relations) information found");
                    }
                });
            } catch (Exception ex) {
                // An exception stops the stream, so relationships handled before it stay in the
                // caches and the rest of the reply is dropped.
                LOGGER.error("BMC_TS_PL000541E: exception while processing the SYNC_CI_RELATIONS response", ex);
                status = false;
            }
        } else {
            LOGGER.debug("Empty reply message for CI Relations sync");
        }

        return status;
    }
}
