package com.peldelia.ext.common.cache.cluster;

import com.peldelia.ext.system.cluster.Response;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 集群调用方式，主要用于构建缓存的集群调用
 *
 */
public interface IClusterCaller {

	/**
	 * 启动
	 */
	public void start();

	/**
	 * 积群方法的调用
	 * 
	 * @param clusterName 集群名字
	 * @param selfTargetName 目标名字
	 * @param method 方法实例
	 * @param args 方法参数
	 * @return
	 */
	public List<Response> callRemoteMethod(String clusterName, String selfTargetName, Method method, Object[] args);

	/**
	 * 设置集群服务
	 * 
	 * @param clusterService 设置集群服务实例
	 */
	void setClusterService(IClusterService clusterService);

	/**
	 * 获取集群服务
	 * 
	 * @return 集群服务实例
	 */
	IClusterService getClusterService();
}
