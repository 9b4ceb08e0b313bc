/*
 * Applies one add, update or delete of MO type metadata to the shared META_CACHE, keyed by server
 * ID and MO type ID. The cache is fetched once when the class loads and shared by every task
 * instance. process first drops the message when the data provider for that server ID is missing
 * or is being deleted, then writes or removes the cache entry. Every path returns SUCCESS, so no
 * message is retried. getTaskGroupKey gives the server ID as text, so tasks for one server share a
 * group key.
 */
package com.zaldetra.truesight.platform.etl.meta.task;

import com.zaldetra.truesight.api.caching.CachesManager;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.TSMOTypeKey;
import com.zaldetra.truesight.api.dto.im.MOTypeInfo;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.api.qmgr.TSTask;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.Map;
import java.util.Optional;

import org.infinispan.Cache;

public class TSIMMetaCRUDTask extends TSTask {
	private MOTypeInfo	moTypeInfo				= null;

	private String		taskType				= null;

	private String		key						= null;

	private static Cache<TSMOTypeKey,MOTypeInfo> metaCache = null;

	private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");

	static {
		Optional<Cache<?, ?>> metaCacheOptional = CachesManager.getInstance().getCache("META_CACHE");
		if (metaCacheOptional.isPresent()) {
			metaCache = (Cache<TSMOTypeKey, MOTypeInfo>) metaCacheOptional.get();
		} else {
			LOGGER.error("BMC_TS_PL000032E");
		}
	}

	public TSIMMetaCRUDTask(MOTypeInfo moTypeInfo, String taskType) {
		this.moTypeInfo = moTypeInfo;
		this.taskType = taskType;
		this.key = moTypeInfo.getServerID() + "";
	}
	public TSTask.RESULT process(Map<String, Object> queueDataMap) {

		// A task missing its metadata or its type does nothing but still reports SUCCESS.
		if (null == moTypeInfo || null == taskType)
			return TSTask.RESULT.SUCCESS;
		LOGGER.info("Meta Details: Server ID - " + moTypeInfo.getServerID() + "   ,"
				+ moTypeInfo + "  \t task:" + taskType);
		// drop the message when the data provider is missing or being deleted

		Optional<IComponentType> dpOpt = ComponentsDAO.getComponentById(moTypeInfo.getServerID());
		TSMOTypeKey tsMOTypeKey = new TSMOTypeKey(moTypeInfo.getServerID(),moTypeInfo.getMOTypeMeta().getMOTypeId());

		if (dpOpt.isPresent()) {
			IComponentType dp = dpOpt.get();
			// A provider with status INITIALIZING_DELETE or DELETE_ERROR gets its message dropped
			// with SUCCESS instead of retried, so no metadata is cached for a provider on its way
			// out.
			if (null == dp || Component.ConnectionStatus.INITIALIZING_DELETE.equals(dp.getConnectionStatus()) || Component.ConnectionStatus.DELETE_ERROR.equals(dp.getConnectionStatus())) {
				LOGGER.info("Data provider status is " + dp.getConnectionStatus());
				LOGGER.info("Dropping Meta delta message for " + tsMOTypeKey);
				return TSTask.RESULT.SUCCESS;
			}
		} else {
			LOGGER.info("Data Provider is not existed with id " + moTypeInfo.getServerID());
			return TSTask.RESULT.SUCCESS;
		}

		switch (taskType) {
			case "META_ADD":
			case "META_UPDATE":
				// META_ADD and META_UPDATE act the same: an absent key is put and a present one is
				// replaced, so the latest message's metadata ends up cached.
				if (null == metaCache.get(tsMOTypeKey)){
					metaCache.put(tsMOTypeKey, moTypeInfo);
					LOGGER.info("Added Meta - " + moTypeInfo.getServerID() + " ," + moTypeInfo +" to cache");
					break;
				}
				// if meta existed, update it
				LOGGER.debug(() -> "Meta :" + moTypeInfo + " already existed ");
				metaCache.replace(tsMOTypeKey,moTypeInfo);
				LOGGER.debug(() -> "Meta :" + moTypeInfo + " updated in cache");
				break;

			case "META_DELETE":
				// Deleting a key that is not cached only logs.
				if (null != metaCache.get(tsMOTypeKey)) {
					metaCache.remove(tsMOTypeKey);
					LOGGER.info("Deleted Meta " + tsMOTypeKey + " from cache");
				} else {
					LOGGER.info("Meta :" + tsMOTypeKey + " not existed in cache");
				}
				break;

			default:
				break;
		}
		return TSTask.RESULT.SUCCESS;
	}

	public String getTaskGroupKey() {
		return key;
	}

}
