package com.zaldetra.truesight.logging;

import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.slf4j.LoggerFactory;

/**
 * Hands out the project's loggers (on slf4j/logback) and reads the texts of its message keys from
 * the bundle {@code com/zaldetra/truesight/logging/messages.properties}.
 */
public final class LogManager {

	private static final LogManager INSTANCE = new LogManager();

	private static final String BUNDLE = "com.zaldetra.truesight.logging.messages";

	private final Map<String, Log> loggers = new ConcurrentHashMap<>();

	private final @Nullable ResourceBundle messages;

	private LogManager() {
		ResourceBundle bundle;
		try {
			bundle = ResourceBundle.getBundle(BUNDLE);
		} catch (MissingResourceException e) {
			bundle = null;
		}
		this.messages = bundle;
	}

	public static LogManager getInstance() {
		return INSTANCE;
	}

	public Log getLogger(@NonNull Class<?> clazz) {
		return getLogger(clazz.getName());
	}

	public Log getLogger(@NonNull String name) {
		return loggers.computeIfAbsent(name, n -> new Log(LoggerFactory.getLogger(n)));
	}

	/** The text of a message key, or the key itself where the bundle has no text for it. */
	public String getLocalizedLogMessage(@NonNull String key) {
		if (messages != null && messages.containsKey(key)) {
			return messages.getString(key);
		}
		return key;
	}
}
