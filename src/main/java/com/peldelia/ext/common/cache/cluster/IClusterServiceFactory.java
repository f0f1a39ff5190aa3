package com.peldelia.ext.common.cache.cluster;

import com.allavan.common.cache.CacheProperty;

/**
 * IClusterService的管理工厂，通过使用这个工厂去创建或者获取IClusterService
 *
 */
public interface IClusterServiceFactory {
	
	/**
	 * 获取缓存的配置信息
	 * 
	 * @param property
	 * @return
	 */
	public String getServiceKey(CacheProperty property);


	/**
	 * 根据key获取IClusterService
	 * 
	 * @param key 由getServiceKey方法返回
	 * @return
	 */
	public IClusterService getClusterService(String key);

	/**
	 * 根据key获取已存在的IClusterService
	 * 
	 * @param key 由getServiceKey方法返回
	 * @return
	 */
	public IClusterService getExistedClusterService(String key);

	/**
	 * 销毁所有缓存集群服务
	 */
	public void destroyAll();


	/**
	 * 获取集群服务类型
	 * @return
	 */
	public int getType();
}
