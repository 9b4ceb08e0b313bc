package com.zaldetra.truesight.api.dto.im;

import java.io.Serializable;

/**
 * One data point of an attribute in a TSIMAttributeDataPoint. No member of it is read yet.
 */
public class TSIMDataPoint implements Serializable {

    private static final long serialVersionUID = 1L;
}
