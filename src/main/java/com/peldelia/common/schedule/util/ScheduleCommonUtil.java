/*
 * Shared helpers: close skips null and swallows every exception, and getServerName reads the name
 * from ServerContext.
 */
package com.peldelia.common.schedule.util;

import com.allavan.system.ServerContext;

/**
 * Quiet, null-safe closes, and this server's name.
 */
public class ScheduleCommonUtil {

	public static void close(AutoCloseable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Exception ignore) {
		}
	}

	public static String getServerName() {
		return ServerContext.getInstance().getServerName();
	}
}
