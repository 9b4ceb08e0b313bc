// Stand-in for the cell client SDK's reader of the cell configuration (the SDK is not served by any
// registry): the directory named by the CELLCONFDATAPATH property given to CellServiceImpl.init,
// holding the cell directory mcell.dir (see ServerDir) and the cells' data file mcell.data (see
// IMDataCache).
package com.zaldetra.sas.ngp.impl;

import com.zaldetra.sms.imapi.ServerDir;
import com.zaldetra.sms.imapi.ServerInfo;

import java.io.File;

public class ConfReader {

	private final ServerDir serverDir;
	private final File dataFile;

	public ConfReader(File directory) {
		serverDir = new ServerDir(new File(directory, "mcell.dir"));
		dataFile = new File(directory, "mcell.data");
	}

	public ServerDir getServerDir() {
		return serverDir;
	}

	/** Whether the cell directory has a cell (an entry of type cell...) of that name. */
	public boolean hasCell(String name) {
		ServerInfo entry = serverDir.getServerInfo(name);
		return entry != null && entry.getType().startsWith("cell");
	}

	public File getDataFile() {
		return dataFile;
	}
}
