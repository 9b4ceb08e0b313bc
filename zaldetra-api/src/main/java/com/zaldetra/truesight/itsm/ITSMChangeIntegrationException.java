package com.zaldetra.truesight.itsm;

/**
 * A change-integration request that could not be carried out: bad input, missing settings, or a
 * failed call to the ITSM server.
 */
public class ITSMChangeIntegrationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ITSMChangeIntegrationException(String message) {
        super(message);
    }

    /**
     * The message reads "code : message", the form the integration's log lines use.
     */
    public ITSMChangeIntegrationException(String errorCode, String message) {
        super(errorCode + " : " + message);
    }
}
