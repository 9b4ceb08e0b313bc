/*
 * Copies the fields of a TOGraphDataRequestProvider into a GraphDataRequest, then passes it with
 * the server id to SyncTSIMGraphData.processSyncGraphData. It returns the resulting list of data
 * series. init and destroy have empty bodies, so the service keeps no state of its own apart from
 * its logger. Calls therefore need no set order. The built request and the returned series are
 * both written to the info log.
 */
package com.zaldetra.truesight.platform.util.rest;

import com.zaldetra.truesight.api.dto.im.DataSeries;
import com.zaldetra.truesight.api.dto.im.GraphDataRequest;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;
import com.zaldetra.truesight.platform.etl.graph.SyncTSIMGraphData;
import com.zaldetra.truesight.rest.exception.RESTInvocationException;

import java.util.List;
import java.util.Map;

public class StatsService implements IStatsService {
	
	/**
	 * The logger is taken under the interface class, so entries appear under IStatsService rather
	 * than this class.
	 */
	private static final Log LOGGER = LogManager.getInstance().getLogger(IStatsService.class);

	public void destroy() {

	}

	public void init(Map<Object, Object> params) {

	}

    @Override
    public Object getGraphData(TOGraphDataRequestProvider GraphDataRequestProvider) throws RESTInvocationException {
        // Start time, end time and data type go into the constructor. The type id, instance id and
        // attribute id are then added together as one key in a single call.
        GraphDataRequest request = new GraphDataRequest(GraphDataRequestProvider.getStartTime(), GraphDataRequestProvider.getEndTime(),
                GraphDataRequestProvider.getDataType());
        request.addMokeyAttributeIdList(GraphDataRequestProvider.getMotypeId(), GraphDataRequestProvider.getMoInstId(), GraphDataRequestProvider.getAttributeId());
        request.setBaseLines(GraphDataRequestProvider.getBaseLines());
        request.setGraphDatas(GraphDataRequestProvider.getGraphDatas());
        request.setRetrieveDataFromPA(GraphDataRequestProvider.isRetrieveDataFromPA());
        request.setThresholds(GraphDataRequestProvider.getThresholds());
        request.setShowPAAnnonations(GraphDataRequestProvider.isShowPAAnnonations());
        LOGGER.info("GraphDataRequest request -> "+request +", server Id -> "+ GraphDataRequestProvider.getServerId());
        // The server id picks the target server and is not itself part of the request. The list
        // comes back unchanged, typed only as Object.
        List<DataSeries> processSyncGraphData = SyncTSIMGraphData.processSyncGraphData(GraphDataRequestProvider.getServerId(), request);
        LOGGER.info("GraphDataRequest Result -> "+processSyncGraphData);

        return processSyncGraphData;


    }

}
