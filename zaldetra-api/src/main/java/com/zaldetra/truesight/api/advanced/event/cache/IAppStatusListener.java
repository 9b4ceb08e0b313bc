/*
 * Callback that receives each status-change map drained by ApplicationStatusDeltaComputation.
 */
package com.zaldetra.truesight.api.advanced.event.cache;

import java.util.List;
import java.util.Map;

public interface IAppStatusListener {
    public void processAppStatusDelta(Map<String, List<Object>> delta);
}
