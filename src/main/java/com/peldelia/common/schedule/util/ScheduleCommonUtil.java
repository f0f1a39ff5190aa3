package com.peldelia.common.schedule.util;

import com.allavan.system.ServerContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Quiet, null-safe closes, and this server's name.
 */
public class ScheduleCommonUtil {

	public static void close(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (Exception ignore) {
		}
	}

	public static void close(Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (Exception ignore) {
		}
	}

	public static void close(Connection conn) {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (Exception ignore) {
		}
	}

	public static String getServerName() {
		return ServerContext.getInstance().getServerName();
	}
}
