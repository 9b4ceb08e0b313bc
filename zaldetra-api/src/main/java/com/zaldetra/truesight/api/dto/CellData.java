/*
 * Serializable holder that pairs a cell name with the CellAction operations for that cell.
 */
package com.zaldetra.truesight.api.dto;

import com.zaldetra.sas.ngp.util.CellAction;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class CellData implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Collections.emptyList is immutable, so adding to this default throws
     * UnsupportedOperationException; assign a mutable list through setOperations first.
     */
    private List<CellAction> operations = Collections.<CellAction>emptyList();
    
    private String cellName;

    public List<CellAction> getOperations() {
        return operations;
    }

    public void setOperations(List<CellAction> operations) {
        this.operations = operations;
    }

    public String getCellName() {
        return cellName;
    }

    public void setCellName(String cellName) {
        this.cellName = cellName;
    }

}
