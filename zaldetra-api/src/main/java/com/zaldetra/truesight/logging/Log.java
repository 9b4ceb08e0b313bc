package com.zaldetra.truesight.logging;

import java.util.Arrays;
import java.util.function.Supplier;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.slf4j.Logger;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * The project's logger. A message is a text or a message key of the bundle that {@link LogManager}
 * reads; its arguments fill the text's {@code {}} places, and a text with no place for them, such
 * as a key with no text, is logged followed by its arguments. A last argument that is a
 * {@link Throwable} is logged as the cause.
 */
public final class Log {

	private final Logger logger;

	Log(Logger logger) {
		this.logger = logger;
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public void debug(String message, Object... args) {
		if (logger.isDebugEnabled()) {
			FormattingTuple tuple = format(message, args);
			logger.debug(tuple.getMessage(), tuple.getThrowable());
		}
	}

	public void debug(Supplier<String> message) {
		if (logger.isDebugEnabled()) {
			logger.debug(message.get());
		}
	}

	public void info(String message, Object... args) {
		if (logger.isInfoEnabled()) {
			FormattingTuple tuple = format(message, args);
			logger.info(tuple.getMessage(), tuple.getThrowable());
		}
	}

	public void warn(String message, Object... args) {
		if (logger.isWarnEnabled()) {
			FormattingTuple tuple = format(message, args);
			logger.warn(tuple.getMessage(), tuple.getThrowable());
		}
	}

	public void error(String message, Object... args) {
		if (logger.isErrorEnabled()) {
			FormattingTuple tuple = format(message, args);
			logger.error(tuple.getMessage(), tuple.getThrowable());
		}
	}

	static FormattingTuple format(@Nullable String message, Object... args) {
		String text = message == null ? null : LogManager.getInstance().getLocalizedLogMessage(message);
		int values = args.length;
		if (values > 0 && args[values - 1] instanceof Throwable) {
			values--;
		}
		if (values > 0 && (text == null || !text.contains("{}"))) {
			StringBuilder withArgs = new StringBuilder(String.valueOf(text));
			for (int i = 0; i < values; i++) {
				withArgs.append(i == 0 ? " " : ", ").append("{}");
			}
			text = withArgs.toString();
		}
		return MessageFormatter.arrayFormat(text, Arrays.copyOf(args, args.length));
	}
}
