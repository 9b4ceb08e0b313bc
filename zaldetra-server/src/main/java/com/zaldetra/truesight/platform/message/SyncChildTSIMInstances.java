/*
 * Fills the per-type instance data for one child server. For every MO type key in META_CACHE whose
 * server ID matches the component, it swaps in an empty instance-key set and, unless the MO type
 * ID is 1, sends a blocking SYNC_MOS request to that server. Each MO in the replies is queued as
 * an "MO_ADD" task on the shared MO queue manager. The singleton is built when the class loads and
 * looks up both caches only then. If META_CACHE is missing, syncInstances does nothing; because it
 * reads META_CACHE keys, instances are found only for types already placed there.
 */
package com.zaldetra.truesight.platform.message;

import com.zaldetra.sas.ngp.service.message.NGPDestination;
import com.zaldetra.sas.ngp.service.message.NGPMapMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessageService;
import com.zaldetra.sas.ngp.service.message.impl.NGPMessageServiceImpl;
import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.TSMOTypeKey;
import com.zaldetra.truesight.api.dto.im.MO;
import com.zaldetra.truesight.api.dto.im.TSMOKey;
import com.zaldetra.truesight.api.qmgr.TSQueueManager;
import com.zaldetra.truesight.api.qmgr.TSQueueManagerFactory;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.mo.task.TSIMMOCRUDTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.infinispan.Cache;

public class SyncChildTSIMInstances {
	
	
	/**
	 * Built eagerly when the class loads, so the cache lookups in the constructor run at that
	 * moment and are never repeated.
	 */
	private static final SyncChildTSIMInstances syncChildBPPMDevices = new SyncChildTSIMInstances();
	private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");
	/**
	 * One queue manager shared by all calls; every MO from a reply becomes a task on it.
	 */
	private static TSQueueManager moQMgr = TSQueueManagerFactory.getInstance().getTSQueueManager(TSQueueManagerFactory.QMGR_MO);
	/**
	 * Maps an MO type key to its set of instance keys; a fresh empty set replaces the entry before
	 * each request for that type.
	 */
	private Cache<TSMOTypeKey, Set<TSMOKey>> instancesKeyCache = null;
	private Cache<TSMOTypeKey, Object> metaCache = null;
	
	private SyncChildTSIMInstances() {
		// A cache missing here leaves its field null for the life of the singleton.
		Optional<Cache<?, ?>> metaOptional = CachesManager.getInstance().getCache("META_CACHE");
		if(metaOptional.isPresent()) {
			metaCache = (Cache<TSMOTypeKey, Object>) metaOptional.get();
		}
		
		Optional<Cache<?, ?>> instancesKeyCacheOptional = CachesManager.getInstance().getCache("INSTANCES_KEY_CACHE");
		if(instancesKeyCacheOptional.isPresent()) {
			instancesKeyCache = (Cache<TSMOTypeKey, Set<TSMOKey>>) instancesKeyCacheOptional.get();
		}
	}
	
	
	public static SyncChildTSIMInstances getInstance () {
		return syncChildBPPMDevices;
	}
	
	/**
	 * Requests go out one after another, each waiting for its reply. The total time can therefore
	 * reach the number of matching types multiplied by the wait.
	 */
	public void syncInstances(@NonNull IComponentType component) {
        if (this.metaCache != null) {
            var iterator = metaCache.keySet().iterator();
            LOGGER.debug(() -> "Total keys:" + metaCache.size());
            while (iterator.hasNext()) {
                var tsMOTypeKey = iterator.next();
                // The lock on the key object is held while the request is sent and awaited, so
                // another thread locking the same key instance waits that long.
                synchronized (tsMOTypeKey) {
                    if (tsMOTypeKey.getServerID() == component.getServerID()) {
                        var moKeys = new HashSet<TSMOKey>();
                        // The previous set for this type is returned and dropped.
                        var oldMOKeys= instancesKeyCache.put(tsMOTypeKey, moKeys);
                        if (oldMOKeys != null) {
                            oldMOKeys = null;
                        }
                        var motypeID = tsMOTypeKey.getMotypeID();
                        // MO type 1 is not synced per instance
                        if (motypeID != 1) {
                            this.sendSyncInstanceRequest(component, tsMOTypeKey);
                        }
                    }
                }


            }
        }

    }
	
	private void sendSyncInstanceRequest(@NonNull IComponentType component, TSMOTypeKey tsMOTypeKey) {
		// A component being deleted gets no request.
		if(Component.ConnectionStatus.INITIALIZING_DELETE == component.getConnectionStatus()) {
			return;
		}
		
		NGPMapMessage requestMessage = new NGPMapMessage();
		requestMessage.setDestination(NGPDestination.getJServer(component.getServerID()));
		requestMessage.setReplyTo(NGPDestination.getTSServer());
		requestMessage.setType("SYNC_REQUEST");
		requestMessage.setString("SYNC_REQUEST_TYPE","SYNC_MOS");
		requestMessage.setInt("MOTYPEID",tsMOTypeKey.getMotypeID());
		
		ArrayList<NGPMessage> replyMsg;
		boolean result;
		NGPMessageService messageService;
		try {
			
			LOGGER.debug(() -> "Starting mo sync on leaf server:" +component.getServerID()+"  "+tsMOTypeKey.getMotypeID());
			requestMessage.setDeliveryMode(NGPMessage.DeliveryMode.NonPersistent);
			messageService = NGPMessageServiceImpl.getInstance();
			LOGGER.debug(() -> "Sent sync request for motypeid:" +component.getServerID()+"  "+tsMOTypeKey.getMotypeID()+ 
					"...................... "+requestMessage);
			// The wait passed is the tsimSyncTimeout attribute times 60; for example, 5 gives 300.
			replyMsg = messageService.sendAndWait(requestMessage,component.getComponentAttributeAsInt("tsimSyncTimeout").intValue()*60);
			// A null reply skips processing and logs nothing.
			if(replyMsg != null) {
				result = processResponseMsgs(replyMsg,tsMOTypeKey);
				if (result) {
					LOGGER.debug(() -> "MO Sync finished.(" +component.getServerID()+"  "+tsMOTypeKey.getMotypeID()+")");
				} else {
					LOGGER.debug(() -> "MO Sync failed.("  +component.getServerID()+"  "+tsMOTypeKey.getMotypeID()+ ")");
				}

				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	private boolean processResponseMsgs(ArrayList<NGPMessage> ngpMsgs, TSMOTypeKey tsMOTypeKey) {
		// A null or empty reply list returns false, which is logged as a failed sync.
		if(ngpMsgs != null && ngpMsgs.size()>0) {
			
			// Only map messages typed SYNC_MOS are used; other replies are ignored.
			Predicate<NGPMessage> msgFilter = msg -> (msg instanceof NGPMapMessage && "SYNC_MOS".equals(((NGPMapMessage)msg).getType()));
			// Messages and their MOs are handled in parallel streams, so tasks are queued in no
			// fixed order. True is returned even when no message matched the filter.
			ngpMsgs.parallelStream()
				.filter(msgFilter)
				.forEach(msg -> {
				        ArrayList<MO> moList = (ArrayList<MO>)((NGPMapMessage)msg).getObject("SYNC_DATA");
						if(moList != null) {
							moList.parallelStream().forEach(mo->moQMgr.addTask(new TSIMMOCRUDTask(mo, "MO_ADD")));
						}
						
							
					});
			
			return true;
						
		}else {
			return false;
		}
	}
	

}
