/*
 * Holds the choices of an application dashboard filter as one connector string plus independent
 * severity and importance flags, each set and read through its own accessor. Every flag starts
 * false and the connector starts null, so a new instance has no choice made until a setter is
 * called.
 */
package com.zaldetra.truesight.api.dto.appcontext;

import java.io.Serializable;

/**
 * 
 * This POJO Class Represents the filter for Application Dashboards.
 *
 */
public class AppDashFilter implements Serializable {

    /**
     * Filters are categorized into 
     * 
     * Connector
     * 
     * Severity - sevCritical / sevMajor / sevMinor / sevWarning / sevInfo / sevOk
     * 
     * Importance - impHigh / impMedium / impLow
     */

    private static final long serialVersionUID = 1L;
    
    //Connector
    private String connector = null;
    
    //Severity
    private boolean sevCritical = false;	
    /**
     * Severity flags are separate booleans rather than one value, so any combination of the six
     * levels can be selected at once; their names follow the AppContextEnums.Severity constants.
     */
    private boolean sevMajor = false;
    private boolean sevMinor = false;
    private boolean sevWarning = false;
    private boolean sevInfo = false;
    private boolean sevOk = false;    
    
    //Importance
    private boolean impHigh = false;
    /**
     * Importance flags likewise allow any mix of high, medium and low, matching the three
     * AppContextEnums.Importance constants.
     */
    private boolean impMedium = false;
    private boolean impLow = false;
    
    /**
     * The connector is free text that the setter stores without checking it; null means none has
     * been set.
     */
    public String getConnector() {
        return connector;
    }
    public void setConnector(String connector) {
        this.connector = connector;
    }
    
    public boolean isSevCritical() {
        return sevCritical;
    }
    public void setSevCritical(boolean sevCritical) {
        this.sevCritical = sevCritical;
    }
    public boolean isSevMajor() {
        return sevMajor;
    }
    public void setSevMajor(boolean sevMajor) {
        this.sevMajor = sevMajor;
    }
    public boolean isSevMinor() {
        return sevMinor;
    }
    public void setSevMinor(boolean sevMinor) {
        this.sevMinor = sevMinor;
    }
    public boolean isSevWarning() {
        return sevWarning;
    }
    public void setSevWarning(boolean sevWarning) {
        this.sevWarning = sevWarning;
    }
    
    public boolean isSevInfo() {
        return sevInfo;
    }
    public void setSevInfo(boolean sevInfo) {
        this.sevInfo = sevInfo;
    }
    public boolean isSevOk() {
        return sevOk;
    }
    public void setSevOk(boolean sevOk) {
        this.sevOk = sevOk;
    }
    public boolean isImpHigh() {
        return impHigh;
    }
    public void setImpHigh(boolean impHigh) {
        this.impHigh = impHigh;
    }
    public boolean isImpMedium() {
        return impMedium;
    }
    public void setImpMedium(boolean impMedium) {
        this.impMedium = impMedium;
    }
    public boolean isImpLow() {
        return impLow;
    }
    public void setImpLow(boolean impLow) {
        this.impLow = impLow;
    }
}
