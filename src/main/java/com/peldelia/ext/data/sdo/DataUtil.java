/*
 * Makes ids from random UUIDs: 36 characters minus four hyphens leaves 32.
 */
package com.peldelia.ext.data.sdo;

import java.util.UUID;

public class DataUtil {

	/**
	 * A new unique id of 32 hex characters.
	 */
	public static String createID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
