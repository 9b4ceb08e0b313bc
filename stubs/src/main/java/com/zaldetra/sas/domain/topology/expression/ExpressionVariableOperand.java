// Stand-in for the cell client SDK's variable operand of a parsed expression (the SDK is not served
// by any registry): a slot name; its text is that name.
package com.zaldetra.sas.domain.topology.expression;

public class ExpressionVariableOperand extends ExpressionElt {

	private static final long serialVersionUID = 1L;

	private final String name;

	public ExpressionVariableOperand(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
