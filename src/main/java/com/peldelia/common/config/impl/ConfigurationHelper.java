/*
 * Lists the loaded Configuration objects per kind, in load order, behind one class lock. initLoad
 * appends, unLoad removes, reloadAndApply does both, and getConfigurations hands out a snapshot.
 */
package com.peldelia.common.config.impl;

import com.allavan.infra.config.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the loaded configurations of each kind, such as "contribution".
 */
public class ConfigurationHelper {

	private static final Map<String, List<Configuration>> loaded = new HashMap<String, List<Configuration>>();

	public static synchronized void initLoad(Configuration[] configs, String kind) {
		// A kind gets its list on first load and keeps it, even after the list is emptied.
		List<Configuration> list = loaded.get(kind);
		if (list == null) {
			list = new ArrayList<Configuration>();
			loaded.put(kind, list);
		}
		// Duplicates are not checked, so loading the same configuration twice lists it twice.
		for (Configuration config : configs) {
			list.add(config);
		}
	}

	/**
	 * Replaces the given configurations, already reloaded, with themselves.
	 */
	public static synchronized void reloadAndApply(Configuration[] configs, String kind) {
		// Removing and then adding moves the configurations to the end: with [a, b, c] and configs
		// [a], the list becomes [b, c, a]. The nested calls take the class lock again, which Java
		// allows for the thread already holding it.
		unLoad(configs, kind);
		initLoad(configs, kind);
	}

	public static synchronized void unLoad(Configuration[] configs, String kind) {
		List<Configuration> list = loaded.get(kind);
		if (list != null) {
			for (Configuration config : configs) {
				// List.remove drops only the first equal element, so one unload undoes one load.
				// Configurations not in the list are skipped.
				list.remove(config);
			}
		}
	}

	public static synchronized Configuration[] getConfigurations(String kind) {
		List<Configuration> list = loaded.get(kind);
		// The array is a copy, so callers cannot change the list. An unknown kind gives an empty
		// array, never null.
		return list == null ? new Configuration[0] : list.toArray(new Configuration[0]);
	}
}
