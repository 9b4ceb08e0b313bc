/*
 * Wraps the result of a performance data query: a status code and message, the object type id and
 * server id it refers to, and the nested per-instance data. DEFAULT_ERROR_RESPONSE supplies a
 * ready-made value with status 500, both ids set to -1 and an empty list.
 */
package com.zaldetra.truesight.api.dto.im;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class TSIMPerfDataResponse implements Serializable {
    static final long SerialVersionUID = 1L;
    /**
     * A single object shared by every user of the constant. Its list comes from
     * Collections.emptyList and rejects additions, so code that needs to return data must build
     * its own response.
     */
    public static final TSIMPerfDataResponse DEFAULT_ERROR_RESPONSE = new TSIMPerfDataResponse(500, "Default Error Response", -1, -1, Collections.<TSIMInstanceData>emptyList());


    private int statusCode;
    private String statusMsg;
    private int moTypeId;
    private int serverId;
    private List<TSIMInstanceData> instanceDataList;

    public TSIMPerfDataResponse() {
    }

    /**
     * Arguments run status code, message, moTypeId, serverId, list. Here moTypeId comes before
     * serverId, the reverse of the order in TSIMPerfDataReq's constructor.
     */
    public TSIMPerfDataResponse(int statusCode, String statusMsg, int moTypeId, int serverId, List<TSIMInstanceData> instanceDataList) {
        this.statusCode = statusCode;
        this.statusMsg = statusMsg;
        this.moTypeId = moTypeId;
        this.serverId = serverId;
        this.instanceDataList = instanceDataList;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public int getMoTypeId() {
        return moTypeId;
    }

    public void setMoTypeId(int moTypeId) {
        this.moTypeId = moTypeId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public List<TSIMInstanceData> getInstanceDataList() {
        return instanceDataList;
    }

    public void setInstanceDataList(List<TSIMInstanceData> instanceDataList) {
        this.instanceDataList = instanceDataList;
    }

    /**
     * Leaves out instanceDataList, so the printed form stays short however much data the response
     * holds.
     */
    @Override
    public String toString() {
        return "TSIMPerfDataResponse{" +
                "statusCode=" + statusCode +
                ", statusMsg='" + statusMsg + '\'' +
                ", moTypeId=" + moTypeId +
                ", serverId=" + serverId +
                '}';
    }
}
