/*
 * Wraps a list of CellAction items for a response. Its toString writes each action's ID and name,
 * with one action per line.
 */
package com.zaldetra.truesight.platform.util.rest;

import com.zaldetra.sas.ngp.util.CellAction;

import java.util.List;

public class TOOperationsResponse {

	private List<CellAction> operationsList;

	public List<CellAction> getOperationsList() {
		return operationsList;
	}


	public void setOperationsList(List<CellAction> operationsList) {
		this.operationsList = operationsList;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// The loop reads operationsList directly, so a list must be set before toString. An empty
		// list yields an empty string.
		for (CellAction act : operationsList) {
			sb.append("ID : " + act.getID());
			sb.append("Name : " + act.getName() + "\n");
		}
		return sb.toString();
	}
}
