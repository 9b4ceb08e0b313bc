/*
 * Contract for adding and removing the applications described by an EventToApplAssociation.
 */
package com.zaldetra.truesight.api.extended.event;

import com.zaldetra.truesight.api.dto.event.EventToApplAssociation;

public interface EventTaskPlatform {

	public void addApplications(EventToApplAssociation eventToApplAssociation);

	public void removeApplications(EventToApplAssociation eventToApplAssociation);

}
