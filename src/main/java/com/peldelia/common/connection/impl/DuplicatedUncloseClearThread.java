/*
 * A single background thread, started on demand, that asks CacheUtil every five seconds to close
 * the connections of ended threads. stopThis ends it, and the next startThis makes a new one.
 */
package com.peldelia.common.connection.impl;

/**
 * Daemon thread that closes the cached connections of ended threads.
 */
public class DuplicatedUncloseClearThread extends Thread {

	private static final long INTERVAL = 5000L;

	private static DuplicatedUncloseClearThread instance;

	private volatile boolean running = true;

	private DuplicatedUncloseClearThread() {
		super("DuplicatedUncloseClearThread");
		// A daemon thread, so it never keeps the JVM alive.
		setDaemon(true);
	}

	static synchronized void startThis() {
		if (instance == null) {
			instance = new DuplicatedUncloseClearThread();
			instance.start();
		}
	}

	public static synchronized void stopThis() {
		if (instance != null) {
			instance.running = false;
			// The interrupt cuts the sleep short, so the loop sees running as false at once
			// instead of up to five seconds later.
			instance.interrupt();
			instance = null;
		}
	}

	public void run() {
		while (running) {
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				// Skips the sweep and goes back to the loop check, which ends the thread after
				// stopThis.
				continue;
			}
			CacheUtil.clearDeadThreadCache();
		}
	}
}
