/*
 * Describes one modification of a cache entry: the cache name, the key, the value before the
 * change and the value after it, as passed on to the update task worker. Every getter returns its
 * field inside an Optional.
 */
package com.zaldetra.truesight.api.listener.dto;

import java.util.Optional;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class CacheEntryUpdatedEvent {
		
	private @NonNull String mCacheName = null;
	private @NonNull Object mKey = null;
	private @Nullable Object mOldValue = null;
	private @Nullable Object mNewValue = null;
	/**
	 * Both values may be null; the listener passes as oldValue what it saved on the same thread
	 * during the pre phase, which is null when no pre-phase value was saved.
	 */
	public CacheEntryUpdatedEvent(final @NonNull String cacheName, final @NonNull Object key, final @Nullable Object oldValue, final @Nullable Object newValue) {
		this.mCacheName = cacheName;
		this.mKey = key;
		this.mOldValue = oldValue;
		this.mNewValue = newValue;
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
		// Empty when no prior value was saved, so subscribers must not assume an old value exists.
		return Optional.ofNullable(this.mOldValue);
	}
	/**
	 * @return the mNewValue
	 */
	public final @Nullable Optional<Object> getValue() {
		// Returns the value after the change (mNewValue), even though the method is named
		// getValue.
		return Optional.ofNullable(this.mNewValue);
	}
	@Override
	public String toString() {
		return "CacheEntryUpdatedEvent [mCacheName=" + mCacheName + ", mKey="
				+ mKey + ", mOldValue=" + mOldValue + ", mNewValue="
				+ mNewValue + "]";
	}

}
