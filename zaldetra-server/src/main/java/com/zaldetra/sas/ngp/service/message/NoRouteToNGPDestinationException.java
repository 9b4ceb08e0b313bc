/*
 * Checked exception built from a text, a cause or both, with each constructor passing them
 * straight to Exception.
 */
package com.zaldetra.sas.ngp.service.message;

public class NoRouteToNGPDestinationException extends Exception {
    public NoRouteToNGPDestinationException(Throwable cause) {
        super(cause);
    }
    
    public NoRouteToNGPDestinationException(String s) {
        super(s);
    }
    
    public NoRouteToNGPDestinationException(String s, Throwable cause) {
        super(s, cause);
    }
}
