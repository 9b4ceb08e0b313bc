/*
 * Sends one performance-data request to the server named by the request's server id, and stores
 * the reply for the caller. The caller sets tsimDataReq, and optionally timeout, before run. run
 * builds a synchronous map message whose reply-to is the TS server, blocks in sendAndWait, then
 * scans the replies for PERF_DATA_RESPONSE messages. Until a reply carries a non-null response
 * object, tsimDataResp keeps DEFAULT_ERROR_RESPONSE, so after run returns getTsimDataResp tells
 * success from failure.
 */
package com.zaldetra.truesight.platform.etl.perfdata;

import com.zaldetra.sas.ngp.service.message.NGPDestination;
import com.zaldetra.sas.ngp.service.message.NGPMapMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessage;
import com.zaldetra.sas.ngp.service.message.NGPMessageService;
import com.zaldetra.sas.ngp.service.message.impl.NGPMessageServiceImpl;
import com.zaldetra.truesight.api.dto.im.TSIMPerfDataReq;
import com.zaldetra.truesight.api.dto.im.TSIMPerfDataResponse;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

import java.io.Serializable;
import java.util.ArrayList;

public class PerfDataCollector implements Runnable, Serializable {

	static final long SerialVersionUID = 1L;
	private static final Log LGR = LogManager.getInstance().getLogger(
			"OMPROVIDER");

	/**
	 * Must be set before run; a null request makes getServerId at the destination step throw, and
	 * that step sits outside the try, so the exception leaves run.
	 */
	TSIMPerfDataReq tsimDataReq = null;
	/**
	 * Stays the default error response unless a reply carries a non-null PERF_DATA_RESP_OBJ.
	 */
	TSIMPerfDataResponse tsimDataResp = TSIMPerfDataResponse.DEFAULT_ERROR_RESPONSE;
	/**
	 * Passed to sendAndWait as its wait limit.
	 */
	int timeout = 30;

	public TSIMPerfDataReq getTsimDataReq() {
		return tsimDataReq;
	}

	public void setTsimDataReq(TSIMPerfDataReq tsimDataReq) {
		this.tsimDataReq = tsimDataReq;
	}

	public TSIMPerfDataResponse getTsimDataResp() {
		return tsimDataResp;
	}

	public void setTsimDataResp(TSIMPerfDataResponse tsimDataResp) {
		this.tsimDataResp = tsimDataResp;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	public void run() {
		LGR.debug("In run method of PerfDataCollector");
		// The boolean result is discarded, so tsimDataResp is the only visible outcome.
		sendDataReqtoIM();
	}

	/**
	 * Sends the performance data request to TSIM and waits for the reply.
	 * 
	 * @return true if a reply was received and processed
	 */
	private boolean sendDataReqtoIM() {
		boolean result = false;
		/**
		 * Creating message to be sent to TSIM For requesting data sample.
		 */
		NGPMapMessage requestMessage = new NGPMapMessage();
		requestMessage.setDestination(NGPDestination
				.getJServer(tsimDataReq.getServerId()));
		requestMessage.setReplyTo(NGPDestination.getTSServer());
		requestMessage.setType("SYNC_REQUEST");
		requestMessage.setString("SYNC_REQUEST_TYPE",
				"PERF_DATA_REQUEST");
		// The whole request object travels inside the map message under PERF_DATA_REQ_OBJ.
		requestMessage.setObject("PERF_DATA_REQ_OBJ", tsimDataReq);

		try {
			/**
			 * Send the data request
			 */
			LGR.info("Sending performance data request to server -->"
					+ tsimDataReq.getServerId());
			requestMessage.setDeliveryMode(NGPMessage.DeliveryMode.NonPersistent);
			NGPMessageService messageService = NGPMessageServiceImpl
					.getInstance();
			LGR.debug(() -> "Sent request.......................");
			// Blocks the running thread; 1 * timeout is just timeout, so 30 with the default.
			ArrayList<NGPMessage> replyMsg = messageService.sendAndWait(
					requestMessage, 1 * timeout);
			LGR.info("Got response from TSIM: " + replyMsg);
			// A null reply leaves result false and tsimDataResp unchanged.
			if (replyMsg != null) {
				LGR.info("Reply Size:" + replyMsg.size());
				result = processResponseMsgs(replyMsg);
			}
		} catch (Exception e) {
			// Any send or processing failure is only logged, and result stays false.
			LGR.info("Something wrong getting data from TSIM", e);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Method to process the response message
	 * 
	 * @param ngpMsgs
	 */
	private boolean processResponseMsgs(ArrayList<NGPMessage> ngpMsgs) {
		LGR.debug("Processing TSIM response message");
		if (ngpMsgs != null && ngpMsgs.size() > 0) {
			TSIMPerfDataResponse perfDataResp;
			for (NGPMessage msg : ngpMsgs) {
				// A reply that is not a map message throws ClassCastException here; the caller's
				// catch handles it, and any response already stored is kept.
				NGPMapMessage mapMsg = (NGPMapMessage) msg;
				if ("PERF_DATA_RESPONSE".equals(mapMsg.getType())) {
					// read the performance data.
					perfDataResp = (TSIMPerfDataResponse) mapMsg
							.getObject("PERF_DATA_RESP_OBJ");
					// With several matching replies, the last non-null object wins.
					if (perfDataResp != null) {
						this.setTsimDataResp(perfDataResp);
						LGR.debug("Got performance response object.");
					}
				}
			}
		}
		LGR.debug("Processing complete.");
		// Returns true even for an empty list or when no message matched, so true only means a
		// non-null reply list arrived.
		return true;
	}
}
