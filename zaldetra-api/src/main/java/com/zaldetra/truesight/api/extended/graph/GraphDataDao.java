package com.zaldetra.truesight.api.extended.graph;

import com.zaldetra.truesight.api.dto.im.DataSeries;
import com.zaldetra.truesight.api.dto.im.GraphDataRequest;
import com.zaldetra.truesight.api.dto.im.TopNDataSeries;
import com.zaldetra.truesight.api.dto.im.TopNGraphDataRequest;

import java.util.Collections;
import java.util.List;

/**
 * This class is to set the implementation class and get values from the API classes.
 *
 */
public final class GraphDataDao {

	/**
	 * Static, so shared by every caller and by the single instance. It stays null until
	 * setGraphData runs, and each delegating method then throws NullPointerException.
	 */
	private static IGraphData graphData;
	private static GraphDataDao instance;

	/**
	 * This is to set the implementation class object of IGraphData interface.
	 *
	 * @param gphDataImpl it is Impl class object of IGraphData interface
	 */
	public static void setGraphData(final IGraphData gphDataImpl) {
		graphData = gphDataImpl;
	}

	/**
	 * Constructor.
	 */
	private GraphDataDao() {
	}

	/**
	 * This returns the singleton instance of this class.
	 *
	 * @return instance of this class.
	 */
	public static GraphDataDao getInstance() {
		if (instance == null) {
			instance = new GraphDataDao();
		}
		return instance;
	}

	/**
	 * This function returns to the classes which are not implementing API classes.
	 *
	 * @param dataProviderId it is data provider id
	 * @param graphDataRequest it is graph data request
	 * @return list of data series
	 */
	public List<DataSeries> getGraphData(final int dataProviderId, final GraphDataRequest graphDataRequest) {
		// Skips the implementation when the attribute id list is null or empty. The returned empty
		// list is immutable, so callers cannot add to it. A null request throws here.
		if (graphDataRequest.getMokeyAttributeIdList() != null && !graphDataRequest.getMokeyAttributeIdList().isEmpty()) {
			return graphData.getGraphData(dataProviderId, graphDataRequest);
		} else {
			//if the attribute id list is null or empty, return empty list
			return Collections.emptyList();
		}
	}

	/**
	 * This function returns to the classes which are not implementing API classes.
	 *
	 * @param dataProviderId it is data provider id
	 * @param topNGraphDataRequest it is top N graph data request
	 * @return list of top N data series
	 */
	public List<TopNDataSeries> getTopNGraphData (final int dataProviderId, final TopNGraphDataRequest topNGraphDataRequest) {
		// Unlike getGraphData, the request goes to the implementation unchecked.
		return graphData.getTopNGraphData(dataProviderId, topNGraphDataRequest);
	}

	/**
	 * This method returns Patrol Agent Retention Period.
	 *
	 * @param patrolAgentId it is Patrol agent ID
	 * @param dataProviderId it is data provider id
	 * @return int type
	 */
	public int getPatrolAgentRetentionPeriod(final int dataProviderId, final int patrolAgentId) {
		// The value is returned exactly as the implementation gives it, with no range check.
		return graphData.getPatrolAgentRetentionPeriod(dataProviderId, patrolAgentId);
	}
}
