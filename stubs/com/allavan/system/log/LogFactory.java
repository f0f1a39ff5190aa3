// Stand-in for the platform's older logger factory; hands on to TraceLoggerFactory.
package com.allavan.system.log;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;

public class LogFactory {

	public static Logger getLogger(Class<?> clazz) {
		return TraceLoggerFactory.getLogger(clazz);
	}
}
