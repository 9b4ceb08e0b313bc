/*
 * Describes a pending request to add or remove group, application or service terms for sets of
 * terms and parents, with a parent-ID-to-entry map. It implements Delayed: getDelay counts down to
 * startTime and compareTo orders by startTime. In a java.util.concurrent.DelayQueue the
 * earliest-due request is released first, once its time has passed.
 */
package com.zaldetra.truesight.api.advanced.event.cache.dto;

import com.zaldetra.truesight.api.advanced.event.cache.EsParentLookUp;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class EventParentCRUDDTO implements Delayed {
	private long startTime;
	private MODE mode;
	private EsParentLookUp.ASSOCIATED_TERMS associatedTerms;
	private Set<String> termSet;
	private Set<String> parentSet;
	private Map<String, EsEventParentDTO> parentidtoentitymap;

	public MODE getMode() {
		return mode;
	}

	public void setMode(MODE mode) {
		this.mode = mode;
	}

	@Override
	public int compareTo(Delayed o) {
		// Casts the argument, so comparing with a Delayed of another class throws
		// ClassCastException; equal start times compare as 0.
		if (this.startTime < ((EventParentCRUDDTO) o).startTime) {
			return -1;
		}
		if (this.startTime > ((EventParentCRUDDTO) o).startTime) {
			return 1;
		}
		return 0;
	}

	@Override
	public long getDelay(TimeUnit unit) {
		// Example: startTime 5000 ms ahead of now gives 5 when asked in SECONDS; a past startTime
		// gives a negative delay, meaning ready.
		long diff = startTime - System.currentTimeMillis();
		return unit.convert(diff, TimeUnit.MILLISECONDS);
	}

	public static enum MODE {
		ADD_TERMS, 
		REMOVE_TERMS
	};

	public EsParentLookUp.ASSOCIATED_TERMS getAssociatedTerms() {
		return associatedTerms;
	}

	public void setAssociatedTerms(EsParentLookUp.ASSOCIATED_TERMS associatedTerms) {
		this.associatedTerms = associatedTerms;
	}

	public Set<String> getTermSet() {
		return termSet;
	}

	public void setTermSet(Set<String> termSet) {
		this.termSet = termSet;
	}

	public Set<String> getParentSet() {
		return parentSet;
	}

	public void setParentSet(Set<String> parentSet) {
		this.parentSet = parentSet;
	}

	public Map<String, EsEventParentDTO> getParentidtoentitymap() {
		return parentidtoentitymap;
	}

	public void setParentidtoentitymap(Map<String, EsEventParentDTO> parentidtoentitymap) {
		this.parentidtoentitymap = parentidtoentitymap;
	}

	/**
	 * Takes an absolute time in epoch milliseconds, because getDelay subtracts
	 * System.currentTimeMillis(); a delay must be added to the current time before passing it in.
	 */
	public void setStartTimeWithDelay(long startTime) {
		this.startTime = startTime;

	}
}
