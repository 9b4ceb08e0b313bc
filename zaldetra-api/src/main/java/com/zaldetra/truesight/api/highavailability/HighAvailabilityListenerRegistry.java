/*
 * Process-wide singleton holding the high-availability listeners, which callers add, remove and
 * read back in order to notify them. Null arguments are silently ignored, and since a plain
 * HashSet backs it, a listener added twice is kept once.
 */
package com.zaldetra.truesight.api.highavailability;

import java.util.HashSet;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.NonNull;

public class HighAvailabilityListenerRegistry {
	private static final HighAvailabilityListenerRegistry INSTANCE = new HighAvailabilityListenerRegistry();
	
	private HashSet<HighAvailabilityChangeListener> mListenerSet = null;
	
	private HighAvailabilityListenerRegistry() {
		mListenerSet = new HashSet<HighAvailabilityChangeListener>();
	}
	
	public static HighAvailabilityListenerRegistry getInstance() {
		return INSTANCE;
	}
	
	public void addListener(@NonNull HighAvailabilityChangeListener hcl) {
		if (hcl != null) {
			mListenerSet.add(hcl);
		}
	}
	
	public void removeListener(@NonNull HighAvailabilityChangeListener hcl) {
		if (hcl != null) {
			mListenerSet.remove(hcl);
		}
	}
	
	/**
	 * Returns the internal set itself, so changes made through it alter the registrations.
	 */
	public final @NonNull Set<HighAvailabilityChangeListener> getRegisteredListeners() {
		return mListenerSet;
	}
}
