/*
 * Runs one cluster call in two steps. The local registry first invokes the method on the cluster's
 * targets in this JVM and collects their responses. The call is then packed into a ClusterMessage
 * and broadcast through the service to the other listening services. Only the local responses are
 * returned; the remote runs give nothing back.
 */
package com.peldelia.common.cache.impl.cluster.mbeannotify;

import com.peldelia.ext.common.cache.cluster.IClusterCaller;
import com.peldelia.ext.common.cache.cluster.IClusterService;
import com.peldelia.ext.common.cache.cluster.LocalClusterTargetRegistry;
import com.peldelia.ext.system.cluster.Response;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Calls the cluster's targets in this JVM, then sends the call to the other services.
 */
public class MBeanClusterCaller implements IClusterCaller {

	private IClusterService clusterService;

	/**
	 * Needs setClusterService first, or the field is null.
	 */
	public void start() {
		clusterService.start();
	}

	public List<Response> callRemoteMethod(String clusterName, String selfTargetName, Method method, Object[] args) {
		// Local targets run before anything is sent, so an exception from the registry means no
		// broadcast. The service must be an MBeanClusterService, because send is reached through a
		// cast.
		List<Response> responses = LocalClusterTargetRegistry.getInstance().callMethodInCluster(clusterName,
				selfTargetName, method.getName(), method.getParameterTypes(), args, true);
		((MBeanClusterService) clusterService).send(new ClusterMessage(clusterName, selfTargetName,
				new ClusterMethod(method.getName(), method.getParameterTypes()), args));
		return responses;
	}

	public void setClusterService(IClusterService clusterService) {
		this.clusterService = clusterService;
	}

	public IClusterService getClusterService() {
		return clusterService;
	}
}
