/*
 * Mutable carrier for every parameter that StatsService.getGraphData copies into a
 * GraphDataRequest. That covers the server id, time range, type, instance and attribute ids, data
 * type, baseline, graph-data and threshold lists, and two flags. Callers set the fields one by
 * one, and the service reads all of them in a single pass. toString prints every field for the
 * log.
 */
package com.zaldetra.truesight.platform.util.rest;

import com.zaldetra.truesight.api.dto.im.GraphDataRequest.BaselineType;
import com.zaldetra.truesight.api.dto.im.GraphDataRequest.DataType;
import com.zaldetra.truesight.api.dto.im.GraphDataRequest.GraphData;
import com.zaldetra.truesight.api.dto.im.GraphDataRequest.Thresholds;

import java.util.ArrayList;

public class TOGraphDataRequestProvider {

    /**
     * A primitive that reads 0 if never set. It chooses the server for processSyncGraphData and is
     * not copied into the request.
     */
    private int serverId;
    /**
     * Boxed Integers, so these fields stay null until set and are passed on as null.
     */
    private Integer startTime;
    private Integer endTime;
    private Integer motypeId;
    private Integer moInstId;
    private Integer attributeId;
    private ArrayList<BaselineType> baseLines;
    private DataType dataType;
    private boolean retrieveDataFromPA;
    private boolean showPAAnnonations;
    private ArrayList<GraphData> graphDatas;
    private ArrayList<Thresholds> thresholds;

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public Integer getStartTime() {
        return startTime;
    }

    public void setStartTime(Integer startTime) {
        this.startTime = startTime;
    }

    public Integer getEndTime() {
        return endTime;
    }

    public void setEndTime(Integer endTime) {
        this.endTime = endTime;
    }

    public Integer getMotypeId() {
        return motypeId;
    }

    public void setMotypeId(Integer motypeId) {
        this.motypeId = motypeId;
    }

    public Integer getMoInstId() {
        return moInstId;
    }

    public void setMoInstId(Integer moInstId) {
        this.moInstId = moInstId;
    }

    /**
     * The getter unboxes attributeId, so it throws NullPointerException while the field is still
     * null. getGraphData calls it, so setAttributeId must run first. The setter takes an int and
     * therefore never stores null.
     */
    public int getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(int attributeId) {
        this.attributeId = attributeId;
    }

    /**
     * The lists are stored and returned by reference, so changes made through the caller's list or
     * the getter's result show up on both sides.
     */
    public ArrayList<BaselineType> getBaseLines() {
        return baseLines;
    }

    public void setBaseLines(ArrayList<BaselineType> baseLines) {
        this.baseLines = baseLines;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * Both flags are primitives and stay false unless set.
     */
    public boolean isRetrieveDataFromPA() {
        return retrieveDataFromPA;
    }

    public void setRetrieveDataFromPA(boolean retrieveDataFromPA) {
        this.retrieveDataFromPA = retrieveDataFromPA;
    }

    public boolean isShowPAAnnonations() {
        return showPAAnnonations;
    }

    public void setShowPAAnnonations(boolean showPAAnnonations) {
        this.showPAAnnonations = showPAAnnonations;
    }

    public ArrayList<GraphData> getGraphDatas() {
        return graphDatas;
    }

    public void setGraphDatas(ArrayList<GraphData> graphDatas) {
        this.graphDatas = graphDatas;
    }

    public ArrayList<Thresholds> getThresholds() {
        return thresholds;
    }

    public void setThresholds(ArrayList<Thresholds> thresholds) {
        this.thresholds = thresholds;
    }

    @Override
    public String toString() {
        // Lists and boxed fields that were never set print as null.
        return "TOGraphDataRequestProvider [serverId=" + serverId + ", startTime=" + startTime + ", endTime=" + endTime + ", motypeId=" + motypeId + ", moInstId=" + moInstId + ", attributeId=" + attributeId + ", baseLines=" + baseLines + ", dataType=" + dataType + ", retrieveDataFromPA=" + retrieveDataFromPA + ", showPAAnnonations=" + showPAAnnonations + ", graphDatas=" + graphDatas + ", thresholds=" + thresholds + "]";
    }

}
