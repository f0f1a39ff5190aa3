/*
 * Keeps one MBeanClusterService per cache name, made on demand under the factory's lock.
 * getClusterService makes and starts a service, getExistedClusterService only looks one up, and
 * destroyAll stops every service and forgets them.
 */
package com.peldelia.common.cache.impl.cluster.mbeannotify;

import com.allavan.common.cache.CacheProperty;
import com.peldelia.ext.common.cache.cluster.IClusterService;
import com.peldelia.ext.common.cache.cluster.IClusterServiceFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the MBean notification cluster services, one for each cache name.
 */
public class MBeanServiceFactory implements IClusterServiceFactory {

	private final Map<String, MBeanClusterService> services = new HashMap<String, MBeanClusterService>();

	public String getServiceKey(CacheProperty property) {
		return property.getCacheName();
	}

	/**
	 * The service of that key, made and started on first use.
	 */
	public synchronized IClusterService getClusterService(String key) {
		MBeanClusterService service = services.get(key);
		if (service == null) {
			service = new MBeanClusterService();
			services.put(key, service);
		}
		// Runs on every call. It costs little for a started service because start returns early,
		// and it restarts a service that was stopped on its own.
		service.start();
		return service;
	}

	/**
	 * Gives null for an unknown key; it never creates or starts a service.
	 */
	public synchronized IClusterService getExistedClusterService(String key) {
		return services.get(key);
	}

	public synchronized void destroyAll() {
		for (MBeanClusterService service : services.values()) {
			service.stop();
		}
		// After clearing, the next getClusterService for a key makes a new service.
		services.clear();
	}

	public int getType() {
		return 2;
	}
}
