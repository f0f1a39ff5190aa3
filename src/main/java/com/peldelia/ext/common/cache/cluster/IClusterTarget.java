package com.peldelia.ext.common.cache.cluster;

/**
 * 具有集群特征的调用目标定义
 * 
 *
 */
public interface IClusterTarget {
	/**
	 * 获取集群状态下的名字
	 * 
	 * @return
	 */
	public String getClusterName();

	/**
	 * 获取集群调用名称
	 * 
	 * @return
	 */
	public String getName();
}
