/*
 * A plain mutable holder of one caller's SSO token, tenant, user name, browser locale and
 * tenant-admin global access flag. Each setter stores its argument as given, null included, and
 * the matching getter returns that last stored value. Nothing is checked or copied.
 */
package com.zaldetra.sas.ngp.service.util;

/**
 * The per-thread holder behind RequestContext.FACTORY: what the current request says about its
 * caller.
 */
public class RequestContextImpl implements RequestContext {

    private String ssoToken;
    private String tenantName;
    private String userName;
    private String browserLocale;
    /**
     * Starts false, so isGlobalAccessToTenantAdmin reports false until the setter is called.
     */
    private boolean globalAccessToTenantAdmin;

    @Override
    public String getSSOToken() {
        return ssoToken;
    }

    @Override
    public void setSSOToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    @Override
    public String getTenantName() {
        return tenantName;
    }

    @Override
    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String getBrowserLocale() {
        return browserLocale;
    }

    @Override
    public void setBrowserLocale(String browserLocale) {
        this.browserLocale = browserLocale;
    }

    @Override
    public boolean isGlobalAccessToTenantAdmin() {
        return globalAccessToTenantAdmin;
    }

    @Override
    public void setGlobalAccessToTenantAdmin(boolean b) {
        this.globalAccessToTenantAdmin = b;
    }
}
