package com.zaldetra.truesight.platform.etl.component.management.rest;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Null fields are left out of the JSON output and unknown input properties are ignored. An unset
 * secondary host or port therefore does not appear in the JSON at all.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ITDATsimCellInformation {

    private String tsimId;
    private String cellName;
    private String cellHost;
    /**
     * Ports are strings, so no range or numeric check happens when reading or writing them.
     */
    private String cellPort;
    /**
     * Serialized like any other field whenever it is non-null.
     */
    private String cellEncryptionKey;
    private String secondaryCellHost;
    private String secondaryCellPort;
    /**
     * Free-form string. Nothing in this class limits which values are accepted.
     */
    private String operationType;

    /**
     * @return the tsimId
     */
    public String getTsimId() {
        return tsimId;
    }

    /**
     * @param tsimId the tsimId to set
     */
    public void setTsimId(String tsimId) {
        this.tsimId = tsimId;
    }

    /**
     * @return the cellName
     */
    public String getCellName() {
        return cellName;
    }

    /**
     * @param cellName the cellName to set
     */
    public void setCellName(String cellName) {
        this.cellName = cellName;
    }

    /**
     * @return the cellHost
     */
    public String getCellHost() {
        return cellHost;
    }

    /**
     * @param cellHost the cellHost to set
     */
    public void setCellHost(String cellHost) {
        this.cellHost = cellHost;
    }

    /**
     * @return the cellPort
     */
    public String getCellPort() {
        return cellPort;
    }

    /**
     * @param cellPort the cellPort to set
     */
    public void setCellPort(String cellPort) {
        this.cellPort = cellPort;
    }

    /**
     * @return the cellEncryptionKey
     */
    public String getCellEncryptionKey() {
        return cellEncryptionKey;
    }

    /**
     * @param cellEncryptionKey the cellEncryptionKey to set
     */
    public void setCellEncryptionKey(String cellEncryptionKey) {
        this.cellEncryptionKey = cellEncryptionKey;
    }

    /**
     * @return the secondaryCellHost
     */
    public String getSecondaryCellHost() {
        return secondaryCellHost;
    }

    /**
     * @param secondaryCellHost the secondaryCellHost to set
     */
    public void setSecondaryCellHost(String secondaryCellHost) {
        this.secondaryCellHost = secondaryCellHost;
    }

    /**
     * @return the secondaryCellPort
     */
    public String getSecondaryCellPort() {
        return secondaryCellPort;
    }

    /**
     * @param secondaryCellPort the secondaryCellPort to set
     */
    public void setSecondaryCellPort(String secondaryCellPort) {
        this.secondaryCellPort = secondaryCellPort;
    }

    /**
     * @return the operationType
     */
    public String getOperationType() {
        return operationType;
    }

    /**
     * @param operationType the operationType to set
     */
    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }




}
