/*
 * Maps each contribution name to a Configuration built from a file, behind a class lock; a name
 * has at most one entry.
 */
package com.peldelia.common.config.impl;

import com.allavan.infra.config.Configuration;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds each contribution's configuration, read from its config file.
 */
public class ConfigurationRegister {

	private static final Map<String, Configuration> contributionConfigs = new HashMap<String, Configuration>();

	public static synchronized void registeContributionConfig(String contributionName, String path) {
		// Registering a name again replaces its entry. If building the Configuration throws,
		// nothing is put and any earlier entry stays.
		contributionConfigs.put(contributionName, new Configuration(new File(path)));
	}

	public static synchronized void unRegisteContributionConfig(String contributionName) {
		contributionConfigs.remove(contributionName);
	}

	public static synchronized Configuration getContributionConfig(String contributionName) {
		return contributionConfigs.get(contributionName);
	}
}
