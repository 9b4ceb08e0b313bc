/*
 * Pulls Patrol instance versions from a child server with a SYNC_PATROLVERSION request and waits
 * for the replies. Each PatrolInstanceVersion returned is stored in PAINSTANCE_VERSION_CACHE under
 * its own TSKMVersionKey. The singleton is created lazily and looks up the cache once. If the
 * cache was absent, that is logged and every sync call returns false without sending anything.
 * Components being deleted, or in a delete error state, are skipped.
 */
package com.zaldetra.truesight.platform.message;

import com.zaldetra.sas.ngp.service.message.NGPDestination;
import com.zaldetra.sas.ngp.service.message.NGPMapMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessageService;
import com.zaldetra.sas.ngp.service.message.impl.NGPMessageServiceImpl;
import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.im.PatrolInstanceVersion;
import com.zaldetra.truesight.api.dto.im.TSKMVersionKey;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.ArrayList;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.infinispan.Cache;

public final class SyncTSIMPatrolInstanceVersion {

	private static SyncTSIMPatrolInstanceVersion instance;
	private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");

	/**
	 * Stays null if PAINSTANCE_VERSION_CACHE was not found at construction, which turns every sync
	 * into a no-op.
	 */
	private Cache<TSKMVersionKey, PatrolInstanceVersion> patrolVersionCache = null;

	private SyncTSIMPatrolInstanceVersion() {
		Optional<Cache<?, ?>> metaCacheOptional = CachesManager.getInstance()
				.getCache("PAINSTANCE_VERSION_CACHE");
		if (metaCacheOptional.isPresent()) {
			patrolVersionCache = (Cache<TSKMVersionKey, PatrolInstanceVersion>) metaCacheOptional.get();
		} else {
			// Logged once, when the singleton is built.
			LOGGER.error("BMC_TS-PL00000CE", "PAINSTANCE_VERSION_CACHE");
		}
	}

	public static SyncTSIMPatrolInstanceVersion getInstance() {

		if (null == instance) {
			instance = new SyncTSIMPatrolInstanceVersion();
		}
		return instance;
	}

	/**
	 * False when there is no cache; otherwise the result of the request.
	 */
	public boolean syncPAInstanceVersion(@NonNull IComponentType component) {
		var retunValue = false;
		if (this.patrolVersionCache != null)
			retunValue = this.sendSyncPAInstanceVesrionRequest(component);
		return retunValue;
	}

	private boolean sendSyncPAInstanceVesrionRequest(@NonNull IComponentType component) {

		boolean result = false;
		// Both delete states return false before any message is built.
		if (Component.ConnectionStatus.INITIALIZING_DELETE == component.getConnectionStatus()
				|| Component.ConnectionStatus.DELETE_ERROR == component.getConnectionStatus()) {
			return result;
		}


		ArrayList<NGPMessage> replyMsg;
		NGPMessageService messageService;
		try {
			LOGGER.debug(() -> "Starting patrol instance versions sync for component :" + component.getServerDNSName());

			var requestMessage = new NGPMapMessage();
			requestMessage.setDestination(NGPDestination.getJServer(component.getServerID()));
			requestMessage.setReplyTo(NGPDestination.getTSServer());
			requestMessage.setType("SYNC_REQUEST");
			requestMessage.setString("SYNC_REQUEST_TYPE", "SYNC_PATROLVERSION");

			requestMessage.setDeliveryMode(NGPMessage.DeliveryMode.NonPersistent);
			messageService = NGPMessageServiceImpl.getInstance();

			LOGGER.debug(() -> "Sending request ........ " + requestMessage);
			// The wait is the tsimSyncTimeout attribute times 60; for example, 3 gives 180.
			replyMsg = messageService.sendAndWait(requestMessage,
					component.getComponentAttributeAsInt("tsimSyncTimeout").intValue() * 60);
			// A null or empty reply list is logged as an error and leaves the result false.
			if (replyMsg != null && replyMsg.size() > 0) {
				result = processResponseMsgs(replyMsg);
				LOGGER.debug(() -> "Patrol Version instances Size:" + patrolVersionCache.size());
			} else {
				LOGGER.error("BMC_TS-PL000020F", component.getServerDNSName());
			}
		} catch (Exception e) {
			// Exceptions log the same message code as an empty reply but without the exception
			// itself, and the result stays false.
			LOGGER.error("BMC_TS-PL000020F", component.getServerDNSName());
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	private boolean processResponseMsgs(@NonNull ArrayList<NGPMessage> ngpMsgs) {

		NGPMapMessage mapMsg;
		ArrayList<PatrolInstanceVersion> partrolVersionList;
		for (NGPMessage msg : ngpMsgs) {
			// A reply that is not a map message throws ClassCastException, which the caller
			// catches, so false is returned.
			mapMsg = (NGPMapMessage) msg;
			if ("SYNC_PATROLVERSION".equals(mapMsg.getType())) {
				partrolVersionList = (ArrayList<PatrolInstanceVersion>) mapMsg.getObject("SYNC_DATA");
				if (partrolVersionList != null) {
					for (PatrolInstanceVersion partolVersion : partrolVersionList) {
						// A version with an existing key overwrites the cached entry.
						patrolVersionCache.put(partolVersion.getTsKMVersionKey(), partolVersion);
					}
				}
			}
		}
		// True whenever the loop completes, even if no reply was typed SYNC_PATROLVERSION.
		return true;
	}
}
