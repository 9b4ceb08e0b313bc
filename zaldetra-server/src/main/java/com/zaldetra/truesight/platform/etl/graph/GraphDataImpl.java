/*
 * Implements the SDK graph data interface by passing each request to a static helper. Graph series
 * go to SyncTSIMGraphData, top-N series go to GetTopNGraphData, and the agent retention period
 * goes to the ExecuteAgentOperation singleton. The class has no fields of its own, and each
 * argument is forwarded unchanged.
 */
package com.zaldetra.truesight.platform.etl.graph;

import com.zaldetra.truesight.api.dto.im.DataSeries;
import com.zaldetra.truesight.api.dto.im.GraphDataRequest;
import com.zaldetra.truesight.api.dto.im.TopNDataSeries;
import com.zaldetra.truesight.api.dto.im.TopNGraphDataRequest;
import com.zaldetra.truesight.api.extended.graph.IGraphData;
import com.zaldetra.truesight.platform.message.ExecuteAgentOperation;

import java.util.List;

/**
 * SDK implementation to get Graph Data
 * 
 */
public class GraphDataImpl implements IGraphData {

    @Override
    public List<DataSeries> getGraphData(int dataProviderId, GraphDataRequest graphDataRequest) {
        return SyncTSIMGraphData.processSyncGraphData(dataProviderId, graphDataRequest);
    }

	@Override
	public List<TopNDataSeries> getTopNGraphData(int dataProviderId, TopNGraphDataRequest topNGraphDataRequest) {
		return GetTopNGraphData.processGetTopNGraphData(dataProviderId, topNGraphDataRequest);
	}

    @Override
    public int getPatrolAgentRetentionPeriod(int dataProviderId, int patrolAgentId) {
        return ExecuteAgentOperation.getInstance().getRetentionPeriod(dataProviderId, patrolAgentId);
    }

}
