package com.zaldetra.truesight.itsm;

/**
 * The <code>ITSMChangeIntegration</code> interface provides {@code activateIntegration},
 * {@code inactivateIntegration}, {@code suspendIntegration} and {@code getIntegrationDetails}
 * method definitions for the TrueSight Presentation Server Web Services.
 */
public interface ITSMChangeIntegration {

    /**
     * Activates ITSM Change Management integration. In response, the BMC Atrium
     * Integration service instance is created with the active status.
     *
     * @param statusReason  The reason for activating the BMC Atrium ITSM Change
     *                      Management integration service, as a string value (for
     *                      example, "Maintenance, Data Issue, and so on").
     * @param emailAddrs    A comma-separated list of email addresses where you want
     *                      the BMC Atrium Integration service to send notifications
     *                      about failures.
     * @return true      If the ITSM Change Management integration is activated
     *                      successfully.
     *                  </br> false     If the ITSM Change Management integration
     *                      activation is not successful.
     * @throws ITSMChangeIntegrationException    If the input is invalid or the
     *                                            activation request fails.
     *
     */
    boolean activateIntegration(String statusReason, String emailAddrs) throws ITSMChangeIntegrationException;

    /**
     * Inactivates ITSM Change Management integration in the BMC Atrium
     * Integration service.
     *
     * @param statusReason     The reason for inactivation of BMC Remedy Change
     *                         Management integration, as a string value (for
     *                         example, "Maintenance or Data Issue").
     * @return true        If the ITSM Change Management integration is
     *                        inactivated successfully.
     *                    </br> false        If the inactivation status is not
     *                        successful.
     * @throws ITSMChangeIntegrationException    If the input is invalid or the
     *                                            inactivation request fails.
     *
     */
    boolean inactivateIntegration(String statusReason) throws ITSMChangeIntegrationException;

    /**
     * Request to suspending the ITSM integration. Suspending the ITSM Change
     * Management integration results in suspension of the TSPS instance in the BMC
     * Atrium Integration service.
     *
     * @param statusReason     The reason for suspending the ITSM Change Management
     *                         integration, as a string value (for example,
     *                         Maintenance or Data Issue).
     * @return true        If the ITSM Change Management integration is
     *                        suspended successfully.
     *                    </br> false        If the ITSM Change Management integration
     *                        suspension is not successful.
     * @throws ITSMChangeIntegrationException    If the integration is not done or
     *                                            the suspend request fails.
     */
    boolean suspendIntegration(String statusReason) throws ITSMChangeIntegrationException;

    /**
     * Provides details about the ITSM Change Management integration status as
     * returned by the BMC Atrium Integration service.
     *
     * @return   The subscription status information, as a single string for the
     *            ITSM Change Management integration.
     * @throws ITSMChangeIntegrationException    If the integration information
     *                                            retrieval fails.
     */
    String getIntegrationDetails() throws ITSMChangeIntegrationException;
}
