/*
 * Holds a list of TsimCellInformation entries for JSON exchange; Jackson leaves null fields out
 * when writing and ignores unknown properties when reading.
 */
package com.zaldetra.truesight.platform.etl.component.rest;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExternalTSleafattribuite {
	
	private ArrayList<TsimCellInformation> tsimCellInfo;

	public ArrayList<TsimCellInformation> getTsimCellInfo() {
		return tsimCellInfo;
	}

	public void setTsimCellInfo(ArrayList<TsimCellInformation> tsimCellInfo) {
		this.tsimCellInfo = tsimCellInfo;
	}

}
