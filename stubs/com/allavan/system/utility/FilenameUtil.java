// Stand-in for the platform's file name utility.
package com.allavan.system.utility;

import java.io.File;

public class FilenameUtil {

	public static boolean isAbsolutePath(String fileName) {
		return new File(fileName).isAbsolute();
	}
}
