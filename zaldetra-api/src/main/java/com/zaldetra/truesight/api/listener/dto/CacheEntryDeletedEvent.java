/*
 * Carries one cache removal from the cache listener to the delete task worker and its subscribers:
 * the cache name, the removed key and the value the entry held before removal. Each getter hands
 * its field back inside an Optional.
 */
package com.zaldetra.truesight.api.listener.dto;

import java.util.Optional;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class CacheEntryDeletedEvent {
	
	private @NonNull String mCacheName = null;
	private @NonNull Object mKey = null;
	private @NonNull Object mOldValue = null;
	/**
	 * Assigns the arguments directly; the old value comes from the removal event, and nothing here
	 * rejects a null.
	 */
	public CacheEntryDeletedEvent(final @NonNull String cacheName, final @NonNull Object key, final @NonNull Object oldValue) {
		this.mCacheName = cacheName;
		this.mKey = key;
		this.mOldValue = oldValue;
	}
	/**
	 * @return the mCacheName
	 */
	public final @Nullable Optional<String> getCacheName() {
		return Optional.ofNullable(this.mCacheName);
	}
	/**
	 * @return the mKey
	 */
	public final @Nullable Optional<Object> getKey() {
		return Optional.ofNullable(this.mKey);
	}
	/**
	 * @return the mOldValue
	 */
	public final @Nullable Optional<Object> getOldValue() {
		// A null old value yields Optional.empty(), so callers check isPresent before using it.
		return Optional.ofNullable(this.mOldValue);
	}
	@Override
	public String toString() {
		return "CacheEntryDeletedEvent [mCacheName=" + mCacheName + ", mKey="
				+ mKey + ", mOldValue=" + mOldValue + "]";
	}

}
