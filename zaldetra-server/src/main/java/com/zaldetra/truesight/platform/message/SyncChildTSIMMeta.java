/*
 * Asks a child server for its MO type metadata with a SYNC_MOMETA request and waits for the
 * replies. Each MOTypeInfo received is stored in META_CACHE under a key made from its server ID
 * and MO type ID. The singleton is created on first getInstance call and looks up the cache only
 * then. The result is true only when a non-empty reply list was processed without an exception.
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
import com.zaldetra.truesight.api.dto.im.MOTypeInfo;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.ArrayList;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.infinispan.Cache;

public class SyncChildTSIMMeta {
	
	
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static SyncChildTSIMMeta syncChildBPPMDevices;
	
	private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");
	private Cache<TSMOTypeKey, MOTypeInfo> metaCache = null;
	
	
	private SyncChildTSIMMeta() {
		Optional<Cache<?, ?>> metaCacheOptional = CachesManager.getInstance().getCache("META_CACHE");
		if(metaCacheOptional.isPresent()) {
			metaCache = (Cache<TSMOTypeKey, MOTypeInfo>) metaCacheOptional.get();
		}
	}
	
	
	public static SyncChildTSIMMeta getInstance () {
		if(syncChildBPPMDevices == null) {
			syncChildBPPMDevices = new SyncChildTSIMMeta();
		}
		return syncChildBPPMDevices;
	}
	
	public boolean syncMoTypeMeta(@NonNull IComponentType component) {
		
		
		return sendSyncRequest(component);
	}
	
	
	/**
	 * Returns false for a component being deleted, a null or empty reply list, or any exception
	 * raised while sending or processing.
	 */
	private boolean sendSyncRequest(@NonNull IComponentType component) {
		if(Component.ConnectionStatus.INITIALIZING_DELETE == component.getConnectionStatus()) {
			return false;
		}
		
		boolean result = false;
		
		NGPMapMessage requestMessage = new NGPMapMessage();
		requestMessage.setDestination(NGPDestination.getJServer(component.getServerID()));
		requestMessage.setReplyTo(NGPDestination.getTSServer());
		requestMessage.setType("SYNC_REQUEST");
		requestMessage.setString("SYNC_REQUEST_TYPE","SYNC_MOMETA");
		
		
		
		ArrayList<NGPMessage> replyMsg;
		NGPMessageService messageService;
		try {

			LOGGER.info("Starting meta sync on leaf server:" +component.getServerDNSName());
			requestMessage.setDeliveryMode(NGPMessage.DeliveryMode.NonPersistent);
			messageService = NGPMessageServiceImpl.getInstance();
			
			
			LOGGER.debug(() -> "Sent request......................." );
			// The wait is the tsimSyncTimeout attribute times 60; for example, 2 gives 120.
			replyMsg = messageService.sendAndWait(requestMessage,component.getComponentAttributeAsInt("tsimSyncTimeout").intValue()*60);
			if(replyMsg != null) {
				result = processResponseMsgs(replyMsg);
				// Logs the cache size after the new entries have been stored.
				LOGGER.info("Meta Size:" + metaCache.size());
			}
		} catch (Exception e) {
			// Exceptions are logged with their cause, and false is returned.
			LOGGER.error("BMC_TS-PL000080E",e);
		}
		
		return result;
	}
	
	
	@SuppressWarnings("unchecked")
	private boolean processResponseMsgs(ArrayList<NGPMessage> ngpMsgs) {
		if(ngpMsgs != null && ngpMsgs.size()>0) {
			
			NGPMapMessage mapMsg;
			ArrayList<MOTypeInfo> motypeInfoList;
			for(NGPMessage msg: ngpMsgs) {
				// Every reply is cast to a map message. Any other message type throws
				// ClassCastException, which sendSyncRequest catches, so the call returns false.
				mapMsg = (NGPMapMessage)msg;
				if("SYNC_MOMETA".equals(mapMsg.getType())){
					motypeInfoList = (ArrayList<MOTypeInfo>)mapMsg.getObject("SYNC_DATA");
					if(motypeInfoList != null) {
						for(MOTypeInfo motypeInfo : motypeInfoList) {
							// Entries for the same server and type ID overwrite earlier ones, so
							// the last info in the reply is kept.
							metaCache.put(new TSMOTypeKey(motypeInfo.getServerID(),motypeInfo.getMOTypeMeta().getMOTypeId()), motypeInfo);
						}
					}
				}
			}
			
			// True even if no reply was typed SYNC_MOMETA.
			return true;
						
		}else {
			return false;
		}
	}

}
