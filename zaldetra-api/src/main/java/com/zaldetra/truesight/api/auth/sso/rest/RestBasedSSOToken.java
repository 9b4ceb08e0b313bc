/*
 * Holds a token built from a REST response. The id, a validity flag, the user name and the tenant
 * name are set through setters and read back, while the other SSOToken methods return null or 0 or
 * do nothing. Until setValid is called isValid reports false, and getTokenID returns null until
 * setTokenId is called.
 */
package com.zaldetra.truesight.api.auth.sso.rest;

import com.zaldetra.atrium.sso.common.AtriumSSOException;
import com.zaldetra.atrium.sso.sdk.Realms;
import com.zaldetra.atrium.sso.sdk.SSOPrincipal;
import com.zaldetra.atrium.sso.sdk.SSOToken;
import com.zaldetra.atrium.sso.sdk.SSOTokenListener;

import java.util.Date;
import java.util.List;

public class RestBasedSSOToken implements SSOToken { 

    private String tokenId;
    private boolean isValidToken;
    private String userName;
    private String tenantName;

    /**
     * Listener registration has no effect, so this token never notifies any listener.
     */
    @Override
    public void addSSOTokenListener(SSOTokenListener listener) throws AtriumSSOException {

    }

    @Override
    public List<String> getAttribute(String attributeName) throws AtriumSSOException {
        return null;
    }

    @Override
    public Realms.Realm getAuthenticationRealm() throws AtriumSSOException {
        return null;
    }

    @Override
    public String getClientHostname() throws AtriumSSOException {
        return null;
    }

    @Override
    public Date getCreateTime() throws AtriumSSOException {
        return null;
    }

    /**
     * The time methods return 0 and the date, principal, realm and attribute accessors return
     * null, so callers cannot judge expiry or identity from them.
     */
    @Override
    public long getIdleTime() throws AtriumSSOException {
        return 0;
    }

    @Override
    public long getMaxCacheTime() throws AtriumSSOException {
        return 0;
    }

    @Override
    public long getMaxIdleTime() throws AtriumSSOException {
        return 0;
    }

    @Override
    public long getMaxSessionTime() throws AtriumSSOException {
        return 0;
    }

    @Override
    public SSOPrincipal getPrincipal() throws AtriumSSOException {
        return null;
    }

    @Override
    public long getTimeLeft() throws AtriumSSOException {
        return 0;
    }

    @Override
    public String getTokenID() {
        return tokenId;
    }

    /**
     * The argument is ignored; both isValid overloads return the flag last passed to setValid.
     */
    @Override
    public boolean isValid(boolean isValid) throws AtriumSSOException {

        return this.isValidToken;
    }

    @Override
    public boolean isValid() throws AtriumSSOException {

        return this.isValidToken;
    }

    /**
     * logout changes no state, so isValid keeps returning the stored flag afterwards.
     */
    @Override
    public void logout() throws AtriumSSOException {

    }

    @Override
    public void removeSSOTokenListener(SSOTokenListener listener) throws AtriumSSOException {

    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setValid(boolean isValid) {
        this.isValidToken = isValid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

}
