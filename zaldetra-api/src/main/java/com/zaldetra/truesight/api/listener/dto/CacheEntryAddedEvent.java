/*
 * Holds one cache insertion (cache name, key and new value) as the cache listener builds it, and
 * returns each field wrapped in an Optional so readers decide how to handle an absent one.
 */
package com.zaldetra.truesight.api.listener.dto;

import java.util.Optional;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class CacheEntryAddedEvent {
	
	private @NonNull String mCacheName = null;
	private @NonNull Object mKey = null;
	private @Nullable Object mValue = null;
	
	/**
	 * Assigns the arguments as passed, with no null check.
	 */
	public CacheEntryAddedEvent(final @NonNull String cacheName, final @NonNull Object key, final @NonNull Object value) {
		this.mCacheName = cacheName;
		this.mKey = key;
		this.mValue = value;
	}
	
	/**
	 * @return the mCacheName
	 */
	public final @Nullable Optional<String> getCacheName() {
		// Wraps a null name as Optional.empty() rather than returning null; the key and value
		// getters work the same way.
		return Optional.ofNullable(this.mCacheName);
	}
	/**
	 * @return the mKey
	 */
	public final @Nullable Optional<Object> getKey() {
		return Optional.ofNullable(this.mKey);
	}
	/**
	 * @return the mValue
	 */
	public final @Nullable Optional<Object> getValue() {
		return Optional.ofNullable(this.mValue);
	}

	@Override
	public String toString() {
		return "CacheEntryAddedEvent [mCacheName=" + mCacheName + ", mKey="
				+ mKey + ", mValue=" + mValue + "]";
	}

}
