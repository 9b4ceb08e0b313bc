// Stand-in for the cell client SDK's arguments of an event operation (the SDK is not served by any
// registry).
package com.zaldetra.sas.domain;

import java.io.Serializable;

public interface EventArgument extends Serializable {
}
