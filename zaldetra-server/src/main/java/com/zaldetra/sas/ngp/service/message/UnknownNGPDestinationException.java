/*
 * Checked exception built from a text, a cause or both, with each constructor passing them
 * straight to Exception.
 */
package com.zaldetra.sas.ngp.service.message;

public class UnknownNGPDestinationException extends Exception {
    public UnknownNGPDestinationException(Throwable cause) {
        super(cause);
    }
    
    public UnknownNGPDestinationException(String s) {
        super(s);
    }
    
    public UnknownNGPDestinationException(String s, Throwable cause) {
        super(s, cause);
    }
}
