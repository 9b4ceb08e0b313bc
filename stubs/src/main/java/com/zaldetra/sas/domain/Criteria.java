// Stand-in for the cell client SDK's query criteria (the SDK is not served by any registry): which
// events of a cell a query selects.
package com.zaldetra.sas.domain;

import java.io.Serializable;

public interface Criteria extends Serializable {

	boolean matches(Event event);
}
