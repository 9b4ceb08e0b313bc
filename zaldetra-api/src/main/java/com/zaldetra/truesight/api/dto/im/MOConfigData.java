package com.zaldetra.truesight.api.dto.im;

/**
 * Configuration data of one MO instance in a ConfigDataResp. No member of it is read yet.
 */
public class MOConfigData {
}
