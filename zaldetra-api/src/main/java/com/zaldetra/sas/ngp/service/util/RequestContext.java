/*
 * Per-request values (SSO token, tenant, user, browser locale, a tenant-admin flag) are kept one
 * context per thread by the nested factory. getCurrent lazily creates a RequestContextImpl the
 * first time a thread asks; destroy drops it.
 */
package com.zaldetra.sas.ngp.service.util;

public interface RequestContext {

    public String getSSOToken();

    public void setSSOToken(String ssoToken);

    public String getTenantName();

    public void setTenantName(String tenantName);

    public String getUserName();

    public void setUserName(String userName);

    public String getBrowserLocale();

    public void setBrowserLocale(String browserLocale);

    public boolean isGlobalAccessToTenantAdmin();

    public void setGlobalAccessToTenantAdmin(boolean b);

    public static class FACTORY {
        static private ThreadLocal<RequestContext> LOCAL_CONTEXT = new ThreadLocal<RequestContext>() {
            @Override
            protected RequestContext initialValue() {
                return new RequestContextImpl();
            }
        };

        public static RequestContext getCurrent() {
            return LOCAL_CONTEXT.get();
        }

        // clears the context bound to the current thread
        public static void destroy() {
            // After removal, the next getCurrent on this thread builds a new empty
            // RequestContextImpl, so pooled threads do not carry values into the next request.
            LOCAL_CONTEXT.remove();
        }
    }
}
