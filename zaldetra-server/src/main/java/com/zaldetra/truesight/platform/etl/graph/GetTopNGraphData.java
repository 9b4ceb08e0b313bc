/*
 * Fetches top-N graph series for one TSIM component through a synchronous request over the NGP
 * message service. processGetTopNGraphData checks that the component exists and is connected,
 * builds the request with getMessage, waits for replies, and gathers the data series from replies
 * of type GET_TOPNGRAPH. It never returns null; on any failure it returns the series collected so
 * far, which may be none.
 */
package com.zaldetra.truesight.platform.etl.graph;

import com.zaldetra.sas.ngp.service.message.NGPDestination;
import com.zaldetra.sas.ngp.service.message.NGPMapMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessage;
import com.zaldetra.sas.ngp.service.message.impl.NGPMessageServiceImpl;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.im.TopNDataSeries;
import com.zaldetra.truesight.api.dto.im.TopNGraphDataRequest;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.ArrayList;
import java.util.List;

public class GetTopNGraphData {

	private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");
	private static final String GRAPHTOPNDATAREQUST = "GRAPHTOPNDATAREQUST";

	/**
	 * Addresses the request to the data provider's JServer destination with replies going to the
	 * TS server. The request object travels under the GRAPHTOPNDATAREQUST key.
	 */
	private static NGPMapMessage getMessage(final int dataProviderId, final TopNGraphDataRequest topNGraphDataRequest) {
		NGPMapMessage requestMessage = new NGPMapMessage();
		requestMessage.setDestination(NGPDestination.getJServer(dataProviderId));
		requestMessage.setReplyTo(NGPDestination.getTSServer());
		requestMessage.setType("SYNC_REQUEST");
		requestMessage.setString("SYNC_REQUEST_TYPE", "GET_TOPNGRAPH");
		requestMessage.setObject(GRAPHTOPNDATAREQUST, topNGraphDataRequest);
		return requestMessage;
	}

	@SuppressWarnings("unchecked")
	public static List<TopNDataSeries> processGetTopNGraphData(final int componentId, final TopNGraphDataRequest topNGraphDataRequest) {

		final List<TopNDataSeries> listDataSeries = new ArrayList<TopNDataSeries>();

		try {

			final IComponentType component = ComponentsDAO.getComponentById(componentId).orElse(null);

			if (component != null && Component.ConnectionStatus.CONNECTED == component.getConnectionStatus()) {
				LOGGER.debug(() -> "Getting TOPN graph data for component : " + component.getServerDNSName() + ", Input : " + topNGraphDataRequest);

				NGPMapMessage requestMessage = getMessage(componentId, topNGraphDataRequest);
				requestMessage.setDeliveryMode(NGPMessage.DeliveryMode.NonPersistent);

				// wait for the TSIM reply up to the configured sync timeout
				ArrayList<NGPMessage> replyMsg = NGPMessageServiceImpl.getInstance().sendAndWait(requestMessage,
						component.getComponentAttributeAsInt("tsimSyncTimeout") * 60);
				
					// A null reply list leaves the result empty.
					if(replyMsg != null){
					
					replyMsg.stream().forEach(msg -> {
						
							// A reply that is not an NGPMapMessage throws ClassCastException. The
							// outer catch logs it, and only the series added before it are
							// returned.
							NGPMapMessage mapMsg = (NGPMapMessage) msg;
							if ("GET_TOPNGRAPH".equals(mapMsg.getType())) {
								// The SYNC_DATA lists from several matching replies are appended
								// in reply order.
								List<TopNDataSeries> graphDataList = (List<TopNDataSeries>) mapMsg.getObject("SYNC_DATA");
								if (graphDataList != null) {
									graphDataList.forEach(dataSeries -> {
										listDataSeries.add(dataSeries);
									});
								}
							}
						
					});
				}

			} else {
				LOGGER.info("Invalid component Id passed to get TOPN graph data : " + componentId);
				return listDataSeries;
			}

		} catch (Exception e) {
			LOGGER.error("BMC_TS-PL000079E", e);
		}
		return listDataSeries;
	}
}
