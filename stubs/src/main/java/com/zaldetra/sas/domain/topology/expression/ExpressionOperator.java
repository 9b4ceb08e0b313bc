// Stand-in for the cell client SDK's operator of a parsed expression (the SDK is not served by any
// registry); its text is its type's name.
package com.zaldetra.sas.domain.topology.expression;

public class ExpressionOperator extends ExpressionElt {

	private static final long serialVersionUID = 1L;

	public enum ExpressionOperatorType {
		OPEN_BRACKET, CLOSE_BRACKET, EQUALS, NOT_EQUALS, GREATER_THAN, GREATER_OR_EQUALS, SMALLER_THAN,
		SMALLER_OR_EQUALS, CONTAINS, CONTAINS_ALL, CONTAINS_ONE_OF, HASSUBSTRING, HAS_PREFIX, STARTS_WITH,
		HAS_SUFFIX, ENDS_WITH, MATCHES, WITHIN, OUTSIDE, SUBCLASS_OF, SUPERCLASS_OF
	}

	private ExpressionOperatorType operatorType;

	public ExpressionOperator() {
	}

	public ExpressionOperator(ExpressionOperatorType operatorType) {
		this.operatorType = operatorType;
	}

	public void setOperatorType(ExpressionOperatorType operatorType) {
		this.operatorType = operatorType;
	}

	@Override
	public String toString() {
		return String.valueOf(operatorType);
	}
}
