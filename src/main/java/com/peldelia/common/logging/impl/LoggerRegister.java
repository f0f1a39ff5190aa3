/*
 * Builds two log4j hierarchies of its own, sys and engine, each configured by DOMConfigurator from
 * the given location, and shuts them down on unregister. Everything is static and guarded by the
 * class lock.
 */
package com.peldelia.common.logging.impl;

import com.allavan.system.logging.Logger;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.spi.RootLogger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Holds the sys and engine log repositories, each configured from its own XML file and apart from
 * log4j's root hierarchy.
 */
public class LoggerRegister {

	/**
	 * Null until registered, and null again after unregistering.
	 */
	private static LogRepository sysRepository;
	private static LogRepository engineRepository;

	public static synchronized void registerAppSysConfiguration(String location) {
		// Registering again replaces the repository; the old hierarchy is not shut down here.
		sysRepository = new LogRepository(location);
	}

	public static synchronized void registerAppEngineConfiguration(String location) {
		engineRepository = new LogRepository(location);
	}

	public static synchronized LogRepository getSysLogRepository() {
		return sysRepository;
	}

	public static synchronized void unRegisterAppSysConfiguration() {
		if (sysRepository != null) {
			// shutdown closes the appenders of this hierarchy only.
			sysRepository.hierarchy.shutdown();
			sysRepository = null;
		}
	}

	public static synchronized void unRegisterAppEngineConfiguration() {
		if (engineRepository != null) {
			engineRepository.hierarchy.shutdown();
			engineRepository = null;
		}
	}

	public static class LogRepository {
		/**
		 * The root starts at DEBUG, and the XML file can change it.
		 */
		private final Hierarchy hierarchy = new Hierarchy(new RootLogger(Level.DEBUG));

		LogRepository(String location) {
			// Configuration happens in the constructor, so a repository is ready as soon as it is
			// made.
			new DOMConfigurator().doConfigure(location, hierarchy);
		}

		public Logger getLogger(String name) {
			return new Logger(hierarchy.getLogger(name));
		}
	}
}
