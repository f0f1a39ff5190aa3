// Stand-in for the platform's reflection utility.
package com.allavan.system.utility;

import java.lang.reflect.InvocationTargetException;

public class ClassUtil {

	/** Calls the public method; a throwing method's own exception is thrown on. */
	public static Object invokeMethod(Object target, String methodName, Class<?>[] types, Object[] args) throws Throwable {
		try {
			return target.getClass().getMethod(methodName, types).invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
	}
}
