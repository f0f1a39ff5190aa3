/*
 * One eagerly made instance shares the server work directory, which is null until set.
 */
package com.peldelia.ext.system.embedded;

/**
 * Values of the embedded server; the server work dir is set at start.
 */
public class EmbeddedSystemCache {

	private static final EmbeddedSystemCache instance = new EmbeddedSystemCache();

	/**
	 * Not volatile and not locked, so only later synchronization surely shows a write to other
	 * threads.
	 */
	private String serverWorkDir;

	public static EmbeddedSystemCache getInstance() {
		return instance;
	}

	public String getServerWorkDir() {
		return serverWorkDir;
	}

	public void setServerWorkDir(String serverWorkDir) {
		this.serverWorkDir = serverWorkDir;
	}
}
