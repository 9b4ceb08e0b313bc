/*
 * Callback told when a destination becomes reachable or stops being reachable.
 */
package com.zaldetra.sas.ngp.service.message;

public interface NGPDestinationStatusListener
{
    public void destinationAvailable(NGPDestination aDestination);
    public void destinationUnavailable(NGPDestination aDestination);
}
