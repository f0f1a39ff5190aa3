// Stand-in for the platform's logger: wraps one log4j logger, arguments fill "{0}" by MessageFormat.
package com.allavan.system.logging;

import java.text.MessageFormat;

import org.apache.log4j.Level;

public class Logger {
	private static final String FQCN = Logger.class.getName();

	private final org.apache.log4j.Logger logger;

	public Logger(org.apache.log4j.Logger logger) {
		this.logger = logger;
	}

	public void trace(String message) {
		log(Level.TRACE, message, null, null);
	}

	public void trace(String message, Object[] args) {
		log(Level.TRACE, message, args, null);
	}

	public void debug(String message) {
		log(Level.DEBUG, message, null, null);
	}

	public void debug(String message, Object[] args) {
		log(Level.DEBUG, message, args, null);
	}

	public void info(String message) {
		log(Level.INFO, message, null, null);
	}

	public void info(String message, Object[] args) {
		log(Level.INFO, message, args, null);
	}

	public void warn(String message, Object[] args, Throwable t) {
		log(Level.WARN, message, args, t);
	}

	public void error(String message, Throwable t) {
		log(Level.ERROR, message, null, t);
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public void setLevel(Level level) {
		logger.setLevel(level);
	}

	private void log(Level level, String message, Object[] args, Throwable t) {
		if (logger.isEnabledFor(level)) {
			logger.log(FQCN, level, args == null ? message : MessageFormat.format(message, args), t);
		}
	}
}
