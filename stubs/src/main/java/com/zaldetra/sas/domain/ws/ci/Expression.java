// Stand-in for the cell client SDK's search criteria tree (the SDK is not served by any registry):
// a leaf "identifier operator value", or a node joining a left and a right expression with a
// grouping operator (AND, OR). Filled in by deserialisation or by the setters.
package com.zaldetra.sas.domain.ws.ci;

import java.io.Serializable;

public class Expression implements Serializable {

	private static final long serialVersionUID = 1L;

	private String identifier;
	private String operator;
	private String value;
	private String groupingOperator;
	private Expression leftExpression;
	private Expression rightExpression;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getGroupingOperator() {
		return groupingOperator;
	}

	public Expression getLeftExpression() {
		return leftExpression;
	}

	public Expression getRightExpression() {
		return rightExpression;
	}
}
