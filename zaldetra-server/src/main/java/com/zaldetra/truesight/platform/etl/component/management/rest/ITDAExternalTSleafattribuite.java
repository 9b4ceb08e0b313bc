/*
 * Jackson-mapped wrapper holding a list of cell information entries. Unknown JSON properties are
 * ignored on reading, and null fields are omitted when writing.
 */
package com.zaldetra.truesight.platform.etl.component.management.rest;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
public class ITDAExternalTSleafattribuite {
    
    /**
     * Starts as an empty list, so a new instance serialises with an empty array unless the setter
     * replaces it.
     */
    private ArrayList<ITDATsimCellInformation> tsimCellInfo = new ArrayList<>();

    /**
     * @return the tsimCellInfo
     */
    public ArrayList<ITDATsimCellInformation> getTsimCellInfo() {
        return tsimCellInfo;
    }

    /**
     * @param tsimCellInfo the tsimCellInfo to set
     */
    public void setTsimCellInfo(ArrayList<ITDATsimCellInformation> tsimCellInfo) {
        this.tsimCellInfo = tsimCellInfo;
    }

}
