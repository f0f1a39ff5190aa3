// Stand-in for the platform's date utility.
package com.allavan.system.utility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DatetimeUtil {

	public static String getTimeAsString(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
