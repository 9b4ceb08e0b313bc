/*
 * Carries one application change from ApplicationChangeNotifier to the event processors: current
 * application, prior state, changed attribute names and the CI impact flag. getObject returns the
 * new application, which for deletions is the deleted one; then old object and attribute set are
 * null. getObjectURL builds a URL with ApplicationUtil for whichever application is passed.
 */
package com.zaldetra.truesight.application;

import com.zaldetra.truesight.api.dto.appcontext.Application;
import com.zaldetra.truesight.api.util.ApplicationUtil;
import com.zaldetra.truesight.event.INotificationObject;

import java.util.Set;

public class ApplicationNotificationObject implements INotificationObject<Application> {

	private Application oldAppObj;
	private Application newAppObj;
	private Set<String> changedAttributeList;
	/**
	 * Stays false unless the notifier found a non-blank associated CI.
	 */
	private boolean isCIImpactEvent = false;

	public void setOldAppObj(Application oldAppObj) {
		this.oldAppObj = oldAppObj;
	}

	public void setNewAppObj(Application newAppObj) {
		this.newAppObj = newAppObj;
	}

	public void setChangedAttributeList(Set<String> changedAttributeList) {
		this.changedAttributeList = changedAttributeList;
	}

	public boolean isCIImpactEvent() {
		return isCIImpactEvent;
	}

	public void setCIImpactEvent(boolean isCIImpactEvent) {
		this.isCIImpactEvent = isCIImpactEvent;
	}

	@Override
	public Application getObject() {
		return newAppObj;
	}

	@Override
	public String getObjectURL(Application obj) {
		String url = ApplicationUtil.getApplicationUrlString(obj);
		return url;
	}

	@Override
	public Set<String> getChangedAttributeList() {
		return changedAttributeList;
	}

	@Override
	public Application getOldObject() {
		return oldAppObj;
	}
}
