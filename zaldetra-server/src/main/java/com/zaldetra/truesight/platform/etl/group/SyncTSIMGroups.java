/*
 * Asks one remote server for its full group list over the NGP messaging service and hands the
 * result to the group delta helper. syncGroups sends a SYNC_REQUEST with SYNC_REQUEST_TYPE set to
 * SYNC_GROUPS to the component's server, then blocks until replies arrive or the per-component
 * timeout passes. Group lists from every SYNC_GROUPS reply are merged into one set and passed to
 * TSIMGroupDeltaHelper, which finds, persists and announces the differences. Group tasks queued
 * for that server in ComponentContentCRUDTaskQueue are released only when that processing
 * succeeds. initialize separately looks up the shared group cache.
 */
package com.zaldetra.truesight.platform.etl.group;

import com.zaldetra.sas.ngp.service.message.NGPDestination;
import com.zaldetra.sas.ngp.service.message.NGPMapMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessageService;
import com.zaldetra.sas.ngp.service.message.impl.NGPMessageServiceImpl;
import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.appcontext.Group;
import com.zaldetra.truesight.api.dto.im.GroupKey;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.component.ComponentContentCRUDTaskQueue;
import com.zaldetra.truesight.platform.etl.component.tsim.TSIMGroupDeltaHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.infinispan.Cache;

public class SyncTSIMGroups {

	private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");
	/**
	 * Created eagerly at class load; the private constructor keeps this the only instance.
	 */
	private static final SyncTSIMGroups INSTANCE = new SyncTSIMGroups();
	/**
	 * Stays null until initialize finds GROUP_CACHE, and remains null if the cache manager has no
	 * such cache.
	 */
	private Cache<GroupKey, Group> groupCache = null;

	private SyncTSIMGroups() {
	}

	public static SyncTSIMGroups getInstance() {
		return INSTANCE;
	}

	public void initialize() {
		Optional<Cache<?, ?>> groupCacheOpt = CachesManager.getInstance().getCache("GROUP_CACHE");
		if (groupCacheOpt.isPresent()) {
			// Unchecked cast; relies on GROUP_CACHE holding GroupKey to Group entries.
			groupCache = (Cache<GroupKey, Group>) groupCacheOpt.get();
		} else {
			LOGGER.error("BMC_TS_PL000032E");
		}
	}

	public void syncGroups(@NonNull IComponentType component) {
		sendSyncGroupRequest(component);
	}

	/**
	 * Returns false only when merging or delta processing throws; a null or empty reply list
	 * counts as success, so the caller still releases queued groups. With two SYNC_GROUPS replies
	 * of 10 and 5 groups, one set of up to 15 goes to the helper, fewer if entries are equal under
	 * Group.equals.
	 */
	private boolean processResponseMsgs(ArrayList<NGPMessage> replyMsg, @NonNull IComponentType component) {
		boolean status = true;
		if (replyMsg != null && replyMsg.size() > 0) {
			try {
				Set<Group> allGroups = new HashSet<>();
				// Replies that are not map messages, or carry another type, are ignored and add
				// nothing to the set.
				Predicate<NGPMessage> msgFilter = msg -> (msg instanceof NGPMapMessage && "SYNC_GROUPS".equals(((NGPMapMessage) msg).getType()));

				replyMsg.stream()
						.filter(msgFilter)
						.forEach(msg -> {
							@SuppressWarnings("unchecked")
							ArrayList<Group> groupList = (ArrayList<Group>) (((NGPMapMessage) msg).getObject("SYNC_DATA"));
							if (groupList != null && groupList.size() > 0) {
								LOGGER.info("group list size ->" + groupList.size());
								allGroups.addAll(groupList);
							} else {
								LOGGER.info("NUll group content");
							}
						});

				// Runs even when no reply carried data, passing an empty set.
				TSIMGroupDeltaHelper.getInstance().findPersistAndNotifyGroupsDelta(allGroups, component);
			} catch (Exception e) {
				e.printStackTrace();
				LOGGER.error("BMC_TS_PL000033E", e);
				status = false;
			}

		} else {
			LOGGER.info("Empty reply message");
		}
		return status;
	}

    @SuppressWarnings("deprecation")
	private void sendSyncGroupRequest(@NonNull IComponentType component) {
		// No request is sent for a component that is being deleted, so its queued groups are not
		// released here either.
		if (Component.ConnectionStatus.INITIALIZING_DELETE == component.getConnectionStatus()) {
			return;
		}
		NGPMapMessage requestMessage = new NGPMapMessage();
		// The request goes to the component's own server, and replies are addressed to the TS
		// server.
		requestMessage.setDestination(NGPDestination.getJServer(component.getServerID()));
		requestMessage.setReplyTo(NGPDestination.getTSServer());
		requestMessage.setType("SYNC_REQUEST");

		requestMessage.setString("SYNC_REQUEST_TYPE", "SYNC_GROUPS");
		try {
			LOGGER.debug(() -> "Starting Group sync on leaf TSIM server:" + component.getServerDNSName());
			LOGGER.info("Starting Group sync on leaf TSIM server:" + component.getServerDNSName());

			// Non-persistent delivery, so the request is not kept for redelivery.
			requestMessage.setDeliveryMode(NGPMessage.DeliveryMode.NonPersistent);
			NGPMessageService messageService = NGPMessageServiceImpl.getInstance();

			LOGGER.debug(() -> "Sent Group sync request to :" + component.getServerDNSName() + requestMessage);
			LOGGER.info("Sent Group sync request to :" + component.getServerDNSName() + requestMessage);
			// timeout attribute is in minutes
			ArrayList<NGPMessage> replyMsg = messageService
					.sendAndWait(requestMessage, (component.getComponentAttributeAsInt("tsimSyncTimeout")) * 60);

			// A null reply list means nothing is processed and queued groups stay held. The
			// timeout passed above is the attribute in minutes times 60, so a value of 5 gives
			// 300.
			if (replyMsg != null) {
				boolean result = processResponseMsgs(replyMsg, component);
				if (result) {
					LOGGER.debug(() -> "Group Sync finished for component - " + component.getServerDNSName());
					// The server id becomes a string key, the same form TSIMGroupCRUDTask uses for
					// getTaskGroupKey.
					ComponentContentCRUDTaskQueue.getInstance().startProcessingQueuedGroups(component.getServerID() + "");
				} else {
					LOGGER.debug(() -> "Group Sync failed for component - " + component.getServerDNSName());
				}
			}
		} catch (Exception e) {
			// Failures are logged and not rethrown, so syncGroups returns normally either way.
			LOGGER.error("BMC_TS_PL000034E", e);
		}
	}
}
