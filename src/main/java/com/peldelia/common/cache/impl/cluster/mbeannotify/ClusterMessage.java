/*
 * Carries one cluster call between services: the cluster name, the name of the target that made
 * the call, the method as a ClusterMethod, and the arguments. It is Serializable so it can travel
 * as notification user data.
 */
package com.peldelia.common.cache.impl.cluster.mbeannotify;

import java.io.Serializable;

/**
 * One call sent to the cluster.
 */
public class ClusterMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String clusterName;
	private final String selfTargetName;
	private final ClusterMethod method;
	/**
	 * The array is kept as passed, so later changes to it show in the message. Serializing the
	 * message also needs every element to be serializable.
	 */
	private final Object[] args;

	public ClusterMessage(String clusterName, String selfTargetName, ClusterMethod method, Object[] args) {
		this.clusterName = clusterName;
		this.selfTargetName = selfTargetName;
		this.method = method;
		this.args = args;
	}

	public String getClusterName() {
		return clusterName;
	}

	public String getSelfTargetName() {
		return selfTargetName;
	}

	public ClusterMethod getMethod() {
		return method;
	}

	public Object[] getArgs() {
		return args;
	}
}
