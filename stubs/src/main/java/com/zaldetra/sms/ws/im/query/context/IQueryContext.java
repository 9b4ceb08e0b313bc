// Stand-in for the cell client SDK's web service query context (the SDK is not served by any
// registry).
package com.zaldetra.sms.ws.im.query.context;

import java.io.Serializable;

public interface IQueryContext extends Serializable {
}
