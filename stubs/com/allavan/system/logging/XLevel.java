// Stand-in for the platform's level names: the log4j Level of that name.
package com.allavan.system.logging;

import org.apache.log4j.Level;

public class XLevel {

	public static Level toLevel(String name) {
		return Level.toLevel(name);
	}
}
