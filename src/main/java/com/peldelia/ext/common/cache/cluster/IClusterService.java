package com.peldelia.ext.common.cache.cluster;

import com.allavan.common.cache.CacheProperty;

/**
 * 集群服务接口，供集群调用
 *
 */
public interface IClusterService {
	/**
	 * 
	 * 阻塞启动
	 */
	public abstract void start();

	/**
	 * 判断是否已启动
	 * 
	 * @return
	 */
	public abstract boolean isStarted();

	/**
	 * 停止集群服务
	 */
	public abstract void stop();

	/**
	 * 获取CacheProperty所配置类型的集群调用对象
	 * 
	 * @param property
	 * @return
	 */
	public abstract IClusterCaller getClusterCaller(
			CacheProperty property);
}
