package com.zaldetra.truesight.api.dto.im.core.domain;

import java.io.Serializable;

/**
 * Base of the cell information an infrastructure management server returns.
 */
public class TSIMCellData implements Serializable {

	private static final long serialVersionUID = 1L;
}
