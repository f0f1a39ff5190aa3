/*
 * Records, per cluster name, the cluster targets living in this JVM so that cluster calls can be
 * served by direct reflective invocation instead of a remote round trip. Targets enter and leave
 * through register and unRegister. callMethodInCluster looks up a cluster's targets, invokes the
 * named method on each and gathers one Response per target. The nested map is guarded by the
 * single instance's lock, and calls run on a copy so registration can change while methods
 * execute.
 */
package com.peldelia.ext.common.cache.cluster;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.system.ServerContext;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.ClassUtil;
import com.peldelia.common.cache.impl.cluster.mbeannotify.ClusterMessage;
import com.peldelia.common.cache.impl.cluster.mbeannotify.ClusterMethod;
import com.peldelia.ext.system.cluster.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 集群注册本地调用的对象，如果当前JVM内依然集群调用的对象，则使用直接的方法调用而不使用集群方式的调用
 *
 */
public class LocalClusterTargetRegistry {
	private static Logger log = LogFactory.getLogger(LocalClusterTargetRegistry.class);

	/**
	 * Outer key is the cluster name, inner key the target name; guarded by this object's lock.
	 * Inner maps are never removed, so a cluster whose targets have all unregistered keeps an
	 * empty map.
	 */
	private Map<String, Map<String, IClusterTarget>> clusterTargetMap = new HashMap<String, Map<String, IClusterTarget>>();
	
	
	/**
	 * Created eagerly at class load, so the constructor reads ServerContext and ApplicationContext
	 * at that moment.
	 */
	private static LocalClusterTargetRegistry instance = new LocalClusterTargetRegistry();
	
	private String name;

	/**
	 * 初始化
	 */
	private LocalClusterTargetRegistry() {
		super();
		StringBuffer buf = new StringBuffer();
		ServerContext context = ServerContext.getInstance();
		buf.append(context.getServerName());
		
		buf.append("[");
		buf.append(context.getLocalIP());
		buf.append(":");
		buf.append(context.getAdminPort());
		buf.append("]_");
		buf.append(ApplicationContext.getInstance().getAppName());
		
		// The name has the form serverName[localIP:adminPort]_appName and can be replaced later
		// through setName.
		name = buf.toString();
		
		log.debug("new " + this);
	}

	/**
	 * 获取一个单例实例
	 * 
	 * @return
	 */
	public static LocalClusterTargetRegistry getInstance() {
		return instance;
	}

	/**
	 * 根据集群名字获取已注册的IClusterTarget
	 * 
	 * @param clusterName 集群名字
	 * @return Map<IClusterTargetName,IClusterObject>
	 */
	public synchronized Map<String, IClusterTarget> getClusterTargets(String clusterName){
		return clusterTargetMap.get(clusterName);
	}
	
	/**
	 * 注册集群的资源对象IClusterTarget
	 * 
	 * @param targetObject 集群资源对象
	 */
	public synchronized void register(IClusterTarget targetObject){
		if(targetObject == null)
			return;
		if(log.isDebugEnabled()){
			log.debug("Register IClusterTarget: " + targetObject.getClusterName() + "--" + targetObject.getName());
		}
		Map<String, IClusterTarget> targetMap = clusterTargetMap.get(targetObject.getClusterName());
		if(targetMap == null){
			targetMap = new HashMap<String, IClusterTarget>();
			this.clusterTargetMap.put(targetObject.getClusterName(), targetMap);
		}
		// A second target with the same cluster and target name replaces the first.
		targetMap.put(targetObject.getName(), targetObject);
	}
	/**
	 * 取消IClusterTarget资源项的注册
	 * 
	 * @param targetObject 集群资源对象
	 */
	public synchronized void unRegister(IClusterTarget targetObject){
		if(targetObject == null)
			return;
		if(log.isDebugEnabled()){
			log.debug("Unregister IClusterTarget: " + targetObject.getClusterName() + "--" + targetObject.getName());
		}
		Map<String, IClusterTarget> targetMap = clusterTargetMap.get(targetObject.getClusterName());
		if(targetMap == null)
			return;
		targetMap.remove(targetObject.getName());
	}
	
	/**
	 * 异步多方法调用
	 * 
	 * @param messages ClusterMessage的数组对象
	 * @param isLocal 是直接调用还是多次调用
	 */
	public void CallMethodBlockInClusterAsync(ClusterMessage[] messages, boolean isLocal){
		// Each message goes to callMethodInCluster in array order and its responses are dropped,
		// so failures show up only as log entries from that method.
		for(ClusterMessage msg:messages){
			String clusterName = msg.getClusterName();
			String selfTargetName = msg.getSelfTargetName();
			ClusterMethod method = msg.getMethod();
			Object[] args = msg.getArgs();
			
			//TODO 这里的返回结果可以考虑对某些特殊的返回值进行处理
			this.callMethodInCluster(clusterName, selfTargetName, method.getMethodName(), method.getParameterTypes(), args, isLocal);
		}
	}
	
	public static final String METHOD_HAS_CLUSTER_TARGET = "hasClusterTarget";
	/**
	 * 积群中的方法调用，返回值为List<Response>，如果在VM中存在直接的对象，则采用直接调用的方式。
	 * method_name 调用的方法名 arg 参数 types 参数类型
	 * @param clusterName 集群名字
	 * @param selfTargetName 调用目标名字
	 * @param method_name 调用方法名字
	 * @param types 方法参数类型
	 * @param args 方法参数
	 * @param isLocal 是直接调用还是多次调用
	 * @return
	 */
	public List<Response> callMethodInCluster(String clusterName, String selfTargetName, String method_name, Class[] types, Object[] args,boolean isLocal) {
		if(log.isDebugEnabled() && !METHOD_HAS_CLUSTER_TARGET.equals(method_name)){
			log.debug("callMethodInCluster(): clusterName=" + clusterName + " selfTargetName=" + selfTargetName + " method_name=" + method_name + " isLocal=" + isLocal);
		}
		List<Response> responseList = new ArrayList<Response>();
		if (method_name == null)
			return responseList;
		
		// A copy taken under the lock, so targets may register or unregister while the calls run.
		Map<String, IClusterTarget> targetMap;
		synchronized (this) {
			targetMap = clusterTargetMap.get(clusterName);
			if (targetMap != null)
				targetMap = new HashMap<String, IClusterTarget>(targetMap);
		}
		if (targetMap == null)
			return responseList;

		// This probe is answered by the registry itself rather than by any target. It returns one
		// Response holding TRUE when the cluster has at least one registered target and FALSE when
		// its map is empty, tagged with the local IP, admin port and cluster name.
		if(method_name.equals(METHOD_HAS_CLUSTER_TARGET)){
			Response resp = new Response();
			if (targetMap != null && targetMap.size() > 0)
				resp.setValue(Boolean.TRUE);
			else
				resp.setValue(Boolean.FALSE);
			
            resp.setIp(ServerContext.getInstance().getLocalIP());
            resp.setPort(ServerContext.getInstance().getAdminPort());
            resp.setCluster(clusterName);

            responseList.add(resp);
            return responseList;
		}
		
		
		// The target named selfTargetName, if registered, is the one skipped below when isLocal is
		// true.
		IClusterTarget targetBind = null;
		if(selfTargetName != null)
			targetBind = targetMap.get(selfTargetName);

		for (IClusterTarget target : targetMap.values()) {
			Response resp = new Response();
			resp.setCluster(clusterName);			
			resp.setTargetName(target.getName());
			resp.setLocal(isLocal);
			
			// Example: targets A and B with selfTargetName A. With isLocal true, A gets a Response
			// marked self with no value and only B is invoked. With isLocal false, both are
			// invoked and marked not self.
			if((!isLocal) || targetBind == null || targetBind != target){
				resp.setSelf(false);
				try {
					resp.setValue(ClassUtil.invokeMethod(target, method_name, types, args));
				} catch (Throwable t) {
					log.error("Fails to invoke method "+ method_name, t);
					resp.setThrowable(t);
				} 
			}else{
				resp.setSelf(true);
			}
			responseList.add(resp);
		}
		return responseList;
	}

	/**
	 * 是否有这个对象，用于本进程地址空间内的对象快速调用
	 * 
	 * @param clusterName 集群名字
	 * @return
	 */
	public synchronized boolean hasClusterTarget(String clusterName) {
		Map<String, IClusterTarget> targetMap = clusterTargetMap.get(clusterName);
		if (targetMap == null)
			return false;
		
		// Needed because unRegister leaves an empty inner map behind rather than removing it.
		if(targetMap.size() < 1){
			return false;
		}
		
		return true;
	}

	
	/**
	 * 获取集群注册名字
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置注册名字
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name + "' LocalClusterTargetRegistry";
	}
}
