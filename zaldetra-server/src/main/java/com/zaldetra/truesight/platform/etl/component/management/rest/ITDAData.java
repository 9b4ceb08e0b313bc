package com.zaldetra.truesight.platform.etl.component.management.rest;

/**
 * Plain holder for host, ports and tenant. Ports are kept as strings and nothing here checks them,
 * so null or non-numeric values are stored as given.
 */
public class ITDAData {

    private String hostname;
    private String httpport;
    private String httpsport;
    private String tenant;

    /**
     * @return the hostname
     */
    public String getHostname() {
        return hostname;
    }

    /**
     * @param hostname the hostname to set
     */
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    /**
     * @return the httpport
     */
    public String getHttpport() {
        return httpport;
    }

    /**
     * @param httpport the httpport to set
     */
    public void setHttpport(String httpport) {
        this.httpport = httpport;
    }

    /**
     * @return the httpsport
     */
    public String getHttpsport() {
        return httpsport;
    }

    /**
     * @param httpsport the httpsport to set
     */
    public void setHttpsport(String httpsport) {
        this.httpsport = httpsport;
    }

    /**
     * @return the tenant
     */
    public String getTenant() {
        return tenant;
    }

    /**
     * @param tenant the tenant to set
     */
    public void setTenant(String tenant) {
        this.tenant = tenant;
    }




}
