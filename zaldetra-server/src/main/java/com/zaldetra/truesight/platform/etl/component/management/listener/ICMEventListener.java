/*
 * Declares lifecycle callbacks for a component being added, updated with two components, or
 * deleted, each allowed to throw any Exception.
 */
package com.zaldetra.truesight.platform.etl.component.management.listener;

import com.zaldetra.truesight.platform.etl.component.management.ComponentType;

public interface ICMEventListener {

	public void componentAdded(ComponentType component) throws Exception;
	public void componentUpdated(ComponentType component1,
                                 ComponentType component2) throws Exception;
	public void componentDeleted(ComponentType component) throws Exception;

}
