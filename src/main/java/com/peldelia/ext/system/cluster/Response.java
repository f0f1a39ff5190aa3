/*
 * A mutable bean for one target's answer: cluster, target name, ip and port, two flags, a value
 * and a throwable. It has no logic, and each field keeps its Java default (null, 0 or false) until
 * set.
 */
package com.peldelia.ext.system.cluster;

/**
 * The answer of one cluster target to a call.
 */
public class Response {
	private String cluster;
	private String targetName;
	private String ip;
	private int port;
	private boolean local;
	private boolean self;
	private Object value;
	private Throwable throwable;

	public String getCluster() {
		return cluster;
	}

	public void setCluster(String cluster) {
		this.cluster = cluster;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public boolean isSelf() {
		return self;
	}

	public void setSelf(boolean self) {
		this.self = self;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}
}
