/*
 * Shares one instance. getDeadTimeLine rereads the system property on each call, so a change shows
 * at once, and a non-numeric value also gives 30000.
 */
package com.peldelia.common.schedule.monitor;

/**
 * Schedule settings. The dead time line, in milliseconds, is the system property
 * "schedule.deadTimeLine", 30000 when unset.
 */
public class SchduleConfigValues {

	private static final SchduleConfigValues instance = new SchduleConfigValues();

	public static SchduleConfigValues getInstance() {
		return instance;
	}

	public long getDeadTimeLine() {
		return Long.getLong("schedule.deadTimeLine", 30000L);
	}
}
