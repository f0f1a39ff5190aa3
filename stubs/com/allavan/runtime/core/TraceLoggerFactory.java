// Stand-in for the platform's logger factory: a Logger over log4j's logger of the class.
package com.allavan.runtime.core;

import com.allavan.system.logging.Logger;

public class TraceLoggerFactory {

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(org.apache.log4j.Logger.getLogger(clazz));
	}
}
