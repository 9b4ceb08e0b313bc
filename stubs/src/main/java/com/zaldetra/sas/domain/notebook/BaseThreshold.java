// Stand-in for the cell client SDK's threshold of a monitored parameter (the SDK is not served by
// any registry); the code only passes it on.
package com.zaldetra.sas.domain.notebook;

import java.io.Serializable;

public class BaseThreshold implements Serializable {

	private static final long serialVersionUID = 1L;
}
