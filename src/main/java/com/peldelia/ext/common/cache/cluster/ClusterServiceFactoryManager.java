/*
 * Keeps a static registry of cluster service factories keyed by their integer type, filled once
 * when the class loads. Lookups by type fall back to the factory under the default key, and
 * destroyAll asks every registered factory to tear down its services. The plain HashMap is shared
 * by all these static methods without any locking.
 */
package com.peldelia.ext.common.cache.cluster;

import com.peldelia.common.cache.impl.cluster.mbeannotify.MBeanServiceFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * IClusterServiceFactory管理器，用于管理IClusterService的实例
 *
 */
public class ClusterServiceFactoryManager {
	private static Map<Integer,IClusterServiceFactory> clusterServiceFactories;
	/**
	 * Key read by getDefaultClusterServiceFactory; it resolves to whichever factory registered
	 * itself under type 2.
	 */
	private static int DEFAULT_SERVICE_TYPE = 2;
	static{
		clusterServiceFactories = new HashMap<Integer,IClusterServiceFactory>();
		IClusterServiceFactory serviceFactory = null;
		
		Class sfClass = null;
		// The JGroups factory is loaded by class name, so if that class is absent or fails to
		// instantiate, the exception is swallowed and only the MBean factory gets registered.
		try{
			sfClass = Class.forName("com.peldelia.common.cache.impl.cluster.jgroups.JGroupsServiceFactory");
			serviceFactory = (IClusterServiceFactory)sfClass.newInstance();
			ClusterServiceFactoryManager.registerClusterServiceFactory(serviceFactory.getType(), serviceFactory);
		}catch(Exception e){
		}

		// Registered after the reflective one, so if both report the same type, this factory
		// replaces it in the map.
		serviceFactory = new MBeanServiceFactory();
		ClusterServiceFactoryManager.registerClusterServiceFactory(serviceFactory.getType(), serviceFactory);
		
	}
	/**
	 * 注册IClusterServiceFactory
	 * 
	 * @param type 类别
	 * @param factory 
	 */
	public static void registerClusterServiceFactory(int type, IClusterServiceFactory factory){
		clusterServiceFactories.put(type, factory);
	}

	/**
	 * 取消注册IClusterServiceFactory
	 * 
	 * @param type 类别
	 */
	public static void unregisterClusterServiceFactory(int type) {
		clusterServiceFactories.remove(type);
	}

	/**
	 * 获取IClusterServiceFactory
	 * 
	 * @return
	 */
	public static IClusterServiceFactory getClusterServiceFactory(
			int type) {
		IClusterServiceFactory factory = clusterServiceFactories.get(type);
		// An unknown type yields the default factory, which is null after clear() has run.
		if(factory == null)
			factory = getDefaultClusterServiceFactory();
		return factory;
	}

	/**
	 * 获取默认的IClusterServiceFactory
	 * 
	 * @return
	 */
	public static IClusterServiceFactory getDefaultClusterServiceFactory() {
		return clusterServiceFactories.get(DEFAULT_SERVICE_TYPE);
	}

	/**
	 * IClusterServiceFactory清除
	 */
	public static void clear() {
		clusterServiceFactories.clear();
	}

	/**
	 * 销毁集群服务
	 */
	public static void destroyAll() {
		Iterator<Integer> it = clusterServiceFactories.keySet().iterator();
		while(it.hasNext()){
			Integer key = it.next();
			IClusterServiceFactory factory = clusterServiceFactories.get(key);
			factory.destroyAll();
		}
	}
}
