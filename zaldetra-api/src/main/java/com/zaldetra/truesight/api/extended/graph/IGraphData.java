package com.zaldetra.truesight.api.extended.graph;

import com.zaldetra.truesight.api.dto.im.DataSeries;
import com.zaldetra.truesight.api.dto.im.GraphDataRequest;
import com.zaldetra.truesight.api.dto.im.TopNDataSeries;
import com.zaldetra.truesight.api.dto.im.TopNGraphDataRequest;

import java.util.List;

/**
 * This interface is implemented by implementation classes.
 *
 */
public interface IGraphData {

	/**
	 * This is to get the series data for metric data given a time period and criteria.
	 * <p>
	 * This API is used to get the series data for metric data of a given time period.
	 *
	 * @param dataProviderId it is data provider id
	 * @param graphDataRequest graph data and metric attribute details
	 * @return list of data series
	 */
	List<DataSeries> getGraphData(int dataProviderId, GraphDataRequest graphDataRequest);

	/**
	 * This is to get the top N series data for metric data given a time period and criteria.
	 * <p>
	 * This API is used to get the top N series data for metric data of a given time period.
	 *
	 * @param dataProviderId it is data provider id
	 * @param topNGraphDataRequest it is top N graph data request
	 * @return list of data series
	 */
	List<TopNDataSeries> getTopNGraphData(int dataProviderId, TopNGraphDataRequest topNGraphDataRequest);

	/**
	 * This method returns Patrol Agent Retention Period.
	 *
	 * @param dataProviderId it is data provider id
	 * @param patrolAgentId it is Patrol agent ID
	 * @return int type
	 */
	int getPatrolAgentRetentionPeriod(int dataProviderId, int patrolAgentId);
}
