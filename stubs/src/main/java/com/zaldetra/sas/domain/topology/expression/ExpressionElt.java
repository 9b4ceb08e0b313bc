// Stand-in for the cell client SDK's element of a parsed expression (the SDK is not served by any
// registry): an operator or an operand.
package com.zaldetra.sas.domain.topology.expression;

import java.io.Serializable;

public abstract class ExpressionElt implements Serializable {

	private static final long serialVersionUID = 1L;
}
