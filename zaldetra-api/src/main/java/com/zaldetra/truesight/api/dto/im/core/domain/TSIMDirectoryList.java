/*
 * Adds a list of remote CellDetails entries to the inherited TSIMCellData.
 */
package com.zaldetra.truesight.api.dto.im.core.domain;

import java.util.List;

@SuppressWarnings("serial")
public class TSIMDirectoryList extends TSIMCellData {

	/**
	 * Stays null until setRemoteCell is called; the list is stored as passed, not copied.
	 */
	List<CellDetails> remoteCell;

	public List<CellDetails> getRemoteCell() {
		return remoteCell;
	}

	public void setRemoteCell(List<CellDetails> remoteCell) {
		this.remoteCell = remoteCell;
	}
}
