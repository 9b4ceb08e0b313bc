package com.zaldetra.sas.ngp.service.message;

import com.zaldetra.truesight.component.IComponentType;

/**
 * Listener interface used for receiving notifications for changes in the server registration
 */
public interface ServerRegistrationChangeListener {
    
    /**
     * This method is invoked when a leaf server registered with the parent
     * @param newDataProvider - Leaf server details
     */
    public void leafServerRegistered(IComponentType newDataProvider);

    /**
     * This method is invoked when a leaf server unregistered from the parent
     * @param serverId - Leaf server id
     */
    public void leafServerUnregistered(int serverId);

}
