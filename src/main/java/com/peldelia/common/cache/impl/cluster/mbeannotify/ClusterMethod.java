/*
 * Names a method by its name and parameter types, the pair needed to pick one overload by
 * reflection, in a Serializable form, which java.lang.reflect.Method is not.
 */
package com.peldelia.common.cache.impl.cluster.mbeannotify;

import java.io.Serializable;

/**
 * A method to call, by name and parameter types.
 */
public class ClusterMethod implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String methodName;
	/**
	 * Stored and returned as is, without a copy.
	 */
	private final Class<?>[] parameterTypes;

	public ClusterMethod(String methodName, Class<?>[] parameterTypes) {
		this.methodName = methodName;
		this.parameterTypes = parameterTypes;
	}

	public String getMethodName() {
		return methodName;
	}

	public Class<?>[] getParameterTypes() {
		return parameterTypes;
	}
}
