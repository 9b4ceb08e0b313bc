/*
 * Supplies the pre-install check step: runChecks returns a one-element list holding a success
 * result named Pre-InstallCheck, without testing any condition.
 */
package com.zaldetra.truesight.api.install;

import java.util.Arrays;
import java.util.List;

public class PreInstallCheckConfigurationStep
{
	public PreInstallCheckConfigurationStep()
	{
		
	}
	
	public List<ConfigurationStepResult> runChecks()
	{
		ConfigurationStepResult result = new ConfigurationStepResult("Pre-InstallCheck", ConfigurationStepResult.CONFIGURATION_RESULT_SUCCESS);
		return Arrays.asList(result);
	}
}
