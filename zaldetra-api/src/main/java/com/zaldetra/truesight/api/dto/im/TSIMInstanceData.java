/*
 * Holds one instance id together with its list of TSIMAttributeDataPoint entries, and is the
 * element type of the instance list in TSIMPerfDataResponse. A response therefore nests instance,
 * then attribute, then individual data points.
 */
package com.zaldetra.truesight.api.dto.im;

import java.io.Serializable;
import java.util.List;

public class TSIMInstanceData implements Serializable {

    private int instanceId;
    private List<TSIMAttributeDataPoint> attributeDataPoints;

    public TSIMInstanceData() {
    }

    /**
     * Both values are stored as given; a null list is accepted and is later returned unchanged by
     * the getter.
     */
    public TSIMInstanceData(int instanceId, List<TSIMAttributeDataPoint> attributeDataPoints) {
        this.instanceId = instanceId;
        this.attributeDataPoints = attributeDataPoints;
    }

    public int getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public List<TSIMAttributeDataPoint> getAttributeDataPoints() {
        return attributeDataPoints;
    }

    public void setAttributeDataPoints(List<TSIMAttributeDataPoint> attributeDataPoints) {
        this.attributeDataPoints = attributeDataPoints;
    }
}
