// Stand-in for the cell client SDK's arguments of an event operation (the SDK is not served by any
// registry): an empty set of arguments.
package com.zaldetra.sas.domain;

public class EventArgumentImpl implements EventArgument {

	private static final long serialVersionUID = 1L;
}
