/*
 * Checked exception for device creation failures. The message is held in its own field and not
 * passed to Exception, so getMessage() returns null; read it with getErrorMessage().
 */
package com.zaldetra.truesight.api.exceptions;

public class TSDeviceCreateException extends Exception {
   
    private static final long serialVersionUID = 1L;
    private String mErrorMessage = null;
    
    public String getErrorMessage() {
        return mErrorMessage;
    }
    public void setErrorMessage(String errorMessage) {
        this.mErrorMessage = errorMessage;
    }
    
    public TSDeviceCreateException ( String errorMessage) {
        mErrorMessage = errorMessage;
    }
    
}
