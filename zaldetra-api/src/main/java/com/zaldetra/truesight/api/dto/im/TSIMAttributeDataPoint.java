/*
 * Groups a list of TSIMDataPoint values under one integer attribute id. It is the middle level of
 * the nesting that TSIMInstanceData and TSIMPerfDataResponse build on.
 */
package com.zaldetra.truesight.api.dto.im;

import java.io.Serializable;
import java.util.List;

public class TSIMAttributeDataPoint implements Serializable {
    private int attributeId;
    private List<TSIMDataPoint> dataPointList;

    public TSIMAttributeDataPoint() {
    }

    /**
     * The list is kept by reference, not copied, so later changes a caller makes to its own list
     * show up here.
     */
    public TSIMAttributeDataPoint(int attributeId, List<TSIMDataPoint> dataPointList) {
        this.attributeId = attributeId;
        this.dataPointList = dataPointList;
    }

    public int getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(int attributeId) {
        this.attributeId = attributeId;
    }

    public List<TSIMDataPoint> getDataPointList() {
        return dataPointList;
    }

    public void setDataPointList(List<TSIMDataPoint> dataPointList) {
        this.dataPointList = dataPointList;
    }
}
