/*
 * Carries the parameters of a performance data query: server id, a start and end time, type and
 * computation strings, an object type id, and the instance and attribute id lists. Besides the
 * full constructor it has a copy constructor and the chaining withInstIdList, which together let a
 * caller derive a request that differs only in its instance list. Its two text forms differ:
 * toString prints every field, while makeString prints only the server, type id and instance list.
 */
package com.zaldetra.truesight.api.dto.im;

import java.io.Serializable;
import java.util.List;

public class TSIMPerfDataReq implements Serializable {
    static final long SerialVersionUID = 1L;

    private int serverId;
    /**
     * Both times are plain ints, and this class does not check how startTime and endTime relate.
     */
    private int startTime;
    private int endTime;
    private String type;
    private String computation;
    private int moTypeId;
    private List<Integer> instIdList;
    private List<Integer> attributeIdList;

    public TSIMPerfDataReq() {
    }

    public TSIMPerfDataReq(int serverId, int startTime, int endTime, String type, String computation, int moTypeId, List<Integer> instIdList, List<Integer> attributeIdList) {
        this.serverId = serverId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
        this.computation = computation;
        this.moTypeId = moTypeId;
        this.instIdList = instIdList;
        this.attributeIdList = attributeIdList;
    }

    /**
     * Copies each field through the source's getters. The two lists are shared with the source
     * rather than copied, so changing a list's contents through one request is visible from the
     * other. Replacing a list with a setter or withInstIdList affects only this object. A null
     * dataReq throws NullPointerException.
     */
    public TSIMPerfDataReq(TSIMPerfDataReq dataReq) {
        this.serverId = dataReq.getServerId();
        this.startTime = dataReq.getStartTime();
        this.endTime = dataReq.getEndTime();
        this.type = dataReq.getType();
        this.computation = dataReq.getComputation();
        this.moTypeId = dataReq.getMoTypeId();
        this.instIdList = dataReq.getInstIdList();
        this.attributeIdList = dataReq.getAttributeIdList();
    }


    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getComputation() {
        return computation;
    }

    public void setComputation(String computation) {
        this.computation = computation;
    }

    public int getMoTypeId() {
        return moTypeId;
    }

    public void setMoTypeId(int moTypeId) {
        this.moTypeId = moTypeId;
    }

    public List<Integer> getInstIdList() {
        return instIdList;
    }

    public void setInstIdList(List<Integer> instIdList) {
        this.instIdList = instIdList;
    }

    public List<Integer> getAttributeIdList() {
        return attributeIdList;
    }

    public void setAttributeIdList(List<Integer> attributeIdList) {
        this.attributeIdList = attributeIdList;
    }

    /**
     * Replaces the instance list and returns this same object, not a new one, so it can be chained
     * after new TSIMPerfDataReq(other) to change only the instances.
     */
    public TSIMPerfDataReq withInstIdList(List<Integer> instIdList) {
        this.instIdList = instIdList;
        return this;
    }

    @Override
    public String toString() {
        return "TSIMPerfDataReq{" +
                "serverId=" + serverId +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", type='" + type + '\'' +
                ", computation='" + computation + '\'' +
                ", moTypeId=" + moTypeId +
                ", instIdList=" + instIdList +
                ", attributeIdList=" + attributeIdList +
                '}';
    }

    /**
     * Omits the time window, type, computation and attribute list. For serverId 3, moTypeId 7 and
     * instIdList [1, 2] it yields TSIMPerfDataReq{serverId=3, moTypeId=7, instIdList=[1, 2]}.
     */
    public String makeString() {
        return "TSIMPerfDataReq{" +
                "serverId=" + serverId +
                ", moTypeId=" + moTypeId +
                ", instIdList=" + instIdList +
                '}';
    }
}
