// Stand-in for the platform's string utility.
package com.allavan.system.utility;

public class StringUtil {

	public static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
