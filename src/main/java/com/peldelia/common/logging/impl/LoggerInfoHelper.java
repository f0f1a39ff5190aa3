/*
 * Compares log4j levels by their toInt rank: with max WARN, INFO passes and ERROR does not.
 */
package com.peldelia.common.logging.impl;

import org.apache.log4j.Level;

public class LoggerInfoHelper {

	/**
	 * True when no max is set or level is not above max.
	 */
	public static boolean isLessOrEqual(Level max, Level level) {
		return max == null || level.toInt() <= max.toInt();
	}
}
