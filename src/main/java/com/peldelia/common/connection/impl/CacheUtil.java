/*
 * Keeps at most one JDBC connection per thread, keyed by the Thread object under a class lock.
 * putConnection also makes sure the cleaner thread runs, and that thread later calls
 * clearDeadThreadCache to close the connections of threads that have ended. clearAllCache closes
 * everything.
 */
package com.peldelia.common.connection.impl;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Connections of the transactions in progress, one for each thread.
 */
public class CacheUtil {

	/**
	 * The Thread keys are strong references, so an ended thread and its connection stay here until
	 * the cleaner or clearAllCache runs.
	 */
	private static final Map<Thread, Connection> connections = new HashMap<Thread, Connection>();

	public static synchronized Connection getConnection() {
		return connections.get(Thread.currentThread());
	}

	/**
	 * The first connection cached starts the thread that clears those of ended threads.
	 */
	public static synchronized void putConnection(Connection conn) {
		// An earlier connection of the same thread is replaced without being closed.
		connections.put(Thread.currentThread(), conn);
		DuplicatedUncloseClearThread.startThis();
	}

	/**
	 * Takes the entry out without closing it; the connection then belongs to the caller.
	 */
	public static synchronized Connection removeConnection() {
		return connections.remove(Thread.currentThread());
	}

	/**
	 * Closes and forgets the connections whose thread has ended.
	 */
	static synchronized void clearDeadThreadCache() {
		Iterator<Map.Entry<Thread, Connection>> it = connections.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Thread, Connection> entry = it.next();
			if (!entry.getKey().isAlive()) {
				close(entry.getValue());
				// Removing through the iterator avoids a ConcurrentModificationException during
				// the loop.
				it.remove();
			}
		}
	}

	/**
	 * Closes the connections of live threads too, and leaves the cleaner thread running.
	 */
	public static synchronized void clearAllCache() {
		for (Connection conn : connections.values()) {
			close(conn);
		}
		connections.clear();
	}

	/**
	 * Close failures are swallowed so one bad connection does not stop a sweep.
	 */
	private static void close(Connection conn) {
		try {
			conn.close();
		} catch (Exception ignore) {
		}
	}
}
