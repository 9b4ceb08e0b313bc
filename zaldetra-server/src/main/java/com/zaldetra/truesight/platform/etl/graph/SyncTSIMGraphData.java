/*
 * Fetches graph data series for one TSIM component through a synchronous request over the NGP
 * message service. processSyncGraphData loads the component and goes on only if it is connected.
 * It then sends the request built by getMessage, waits for replies, and keeps the series from
 * replies of type SYNC_GRAPH. It follows the same steps as GetTopNGraphData with its own request
 * type and key, and never returns null.
 */
package com.zaldetra.truesight.platform.etl.graph;

import com.zaldetra.sas.ngp.service.message.NGPDestination;
import com.zaldetra.sas.ngp.service.message.NGPMapMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessage;
import com.zaldetra.sas.ngp.service.message.impl.NGPMessageServiceImpl;
import com.zaldetra.truesight.api.dto.Component;
import com.zaldetra.truesight.api.dto.im.DataSeries;
import com.zaldetra.truesight.api.dto.im.GraphDataRequest;
import com.zaldetra.truesight.api.extended.component.ComponentsDAO;
import com.zaldetra.truesight.component.IComponentType;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.util.ArrayList;
import java.util.List;

public final class SyncTSIMGraphData {
    private static final Log LOGGER = LogManager.getInstance().getLogger("TsimAudit");
    private static final String GRAPHDATAREQUST = "GRAPHDATAREQUST";

    /**
     * Routes the request to the data provider's JServer destination with replies going to the TS
     * server. The SYNC_GRAPH value set here is also the reply type the filter below accepts.
     */
    private static NGPMapMessage getMessage(final int dataProviderId, final GraphDataRequest graphDataRequest) {
        NGPMapMessage requestMessage = new NGPMapMessage();
        requestMessage.setDestination(NGPDestination.getJServer(dataProviderId));
        requestMessage.setReplyTo(NGPDestination.getTSServer());
        requestMessage.setType("SYNC_REQUEST");
        requestMessage.setString("SYNC_REQUEST_TYPE", "SYNC_GRAPH");
        requestMessage.setObject(GRAPHDATAREQUST, graphDataRequest);
        return requestMessage;
    }

    @SuppressWarnings("unchecked")
    public static List<DataSeries> processSyncGraphData(final int componentId, final GraphDataRequest graphDataRequest) {

        final List<DataSeries> listDataSeries = new ArrayList<DataSeries>();

        try {

            final IComponentType component = ComponentsDAO.getComponentById(componentId).orElse(null);

            // A missing component, or any status other than CONNECTED, returns the empty list
            // without sending anything.
            if (component != null && Component.ConnectionStatus.CONNECTED == component.getConnectionStatus()) {
                LOGGER.debug(()-> "Starting graphdata sync on component : " + component.getServerDNSName() + ", Input : " + graphDataRequest);

                NGPMapMessage requestMessage = getMessage(componentId, graphDataRequest);
                requestMessage.setDeliveryMode(NGPMessage.DeliveryMode.NonPersistent);

                // wait for the TSIM reply up to the configured sync timeout
                ArrayList<NGPMessage> replyMsg = NGPMessageServiceImpl.getInstance().sendAndWait(requestMessage,
                        component.getComponentAttributeAsInt("tsimSyncTimeout") * 60);

                // The lambda builds the reply text only when debug logging is on.
                LOGGER.debug(()->"replyMsg : "+replyMsg);
                
                if(replyMsg!=null){
                                               
                	// A reply that is not an NGPMapMessage throws ClassCastException. The outer
                	// catch logs it, and the series added before it are still returned.
                	replyMsg.stream().forEach(msg -> {
                    	
						NGPMapMessage mapMsg = (NGPMapMessage) msg;
						// Replies of other types are skipped, and the SYNC_DATA lists of matching
						// replies are appended in order.
						if ("SYNC_GRAPH".equals(mapMsg.getType())) {
							List<DataSeries> graphDataList = (List<DataSeries>) mapMsg.getObject("SYNC_DATA");
							if (graphDataList != null) {
								graphDataList.forEach(dataSeries -> {
									listDataSeries.add(dataSeries);
								});
							}
						}
                    
                });
                	
                }
                
               
          
            } else {
                LOGGER.info("Invalid component id passed to sync graphdata : " + componentId);
                return listDataSeries;
            }

        } catch (Exception e) {
            LOGGER.error("BMC_TS-PL000079E", e);
        }
        return listDataSeries;

    }

}
