package com.zaldetra.truesight.wscommon.tsws.rest.ctx;

import com.zaldetra.sas.ngp.service.util.RequestContext;

/**
 * The REST request's view of the per-thread {@link RequestContext}: who calls, for which tenant.
 */
public final class RESTInvocationContext {

	private RESTInvocationContext() {
	}

	public static final class Context {

		private final RequestContext requestContext;

		private Context(RequestContext requestContext) {
			this.requestContext = requestContext;
		}

		public static Context getCurrent() {
			return new Context(RequestContext.FACTORY.getCurrent());
		}

		public String getTenantName() {
			return requestContext.getTenantName();
		}

		public String getUsername() {
			return requestContext.getUserName();
		}
	}
}
