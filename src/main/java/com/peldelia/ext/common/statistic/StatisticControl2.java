/*
 * A global on/off switch for statistics, off at start.
 */
package com.peldelia.ext.common.statistic;

/**
 * Switches statistics on and off.
 */
public class StatisticControl2 {

	/**
	 * volatile, so a change made on one thread is seen by the others.
	 */
	private static volatile boolean statisticOpen;

	public static void openStatistic() {
		statisticOpen = true;
	}

	public static void closeStatistic() {
		statisticOpen = false;
	}

	public static boolean isStatisticOpen() {
		return statisticOpen;
	}
}
