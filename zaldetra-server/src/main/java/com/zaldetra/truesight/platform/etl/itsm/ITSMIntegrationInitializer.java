/*
 * Runs at startup as a StartupTask and, when the property isITSMIntegrationEnabled is true,
 * activates ITSM change integration through a new ITSMChangeIntegrationImpl. The class is a
 * private-constructor singleton reached through getInstance.
 */
package com.zaldetra.truesight.platform.etl.itsm;

import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.startup.StartupTask;
import com.zaldetra.truesight.itsm.ITSMChangeIntegration;
import com.zaldetra.truesight.itsm.ITSMChangeIntegrationImpl;
import com.zaldetra.truesight.logging.Log;
import com.zaldetra.truesight.logging.LogManager;

public class ITSMIntegrationInitializer implements StartupTask {


	private static final Log LOGGER = LogManager.getInstance().getLogger(ITSMIntegrationInitializer.class);
	private static final ITSMIntegrationInitializer _itsmIntrInstance = new ITSMIntegrationInitializer();


	private ITSMIntegrationInitializer() {
	}

	public static ITSMIntegrationInitializer getInstance() {
		return _itsmIntrInstance;
	}
	
	
	@Override
	public boolean initialize() {
		// Starts true and becomes false only when activation throws. A disabled integration or an
		// activation result of false still reports success, so startup carries on.
		boolean isInitialized = true;
		LOGGER.info("Checking the ITSM registration availability");
		AppProperties appProperties = AppProperties.getInstance();
		boolean isIntegrationEnabled = appProperties.getPropertyAsBoolean("isITSMIntegrationEnabled", false);
		if(isIntegrationEnabled){
			ITSMChangeIntegration itsmIntegrator = new ITSMChangeIntegrationImpl();
			// Falls back to "TSPS_Startup" when the property is absent. The reason and a null
			// second argument are passed to activateIntegration.
			String interationReason = appProperties.getPropertyOrDefault("startUpActivationReason", "TSPS_Startup").get();
			try {
				boolean result = itsmIntegrator.activateIntegration(interationReason,null);
				LOGGER.info("Startup ITSM registration result: " + result);
			} catch (Exception ex) {
				isInitialized=false;
				LOGGER.error("BMC_TS-PL000081E",ex.getMessage());
			}
		}else{
			LOGGER.info("ITSM Change Management integration is not enabled");
		}
		return isInitialized;
	}
}
