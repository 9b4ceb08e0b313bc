/*
 * Contract for sending a list of TSIEvent objects in one call and receiving a single Result.
 */
package com.zaldetra.truesight.saas.jira.util;

import com.zaldetra.truesight.saas.jira.beans.Result;
import com.zaldetra.truesight.saas.jira.beans.TSIEvent;
import com.zaldetra.truesight.saas.remedy.integration.exception.BulkEventsIngestionFailedException;

import java.util.List;

public interface BulkEventHttpClient {
	/**
	 * A failed push is reported through the declared BulkEventsIngestionFailedException.
	 */
	Result pushBulkEventsToTSI(List<TSIEvent> tsiEvents) throws BulkEventsIngestionFailedException;
}
