// Stand-in for the platform's configuration factory.
package com.allavan.common.config;

import com.allavan.infra.config.Configuration;
import com.peldelia.common.config.impl.ConfigurationRegister;

public class ConfigurationFactory {

	/** The configuration registered for that contribution, or null. */
	public static Configuration getContributionConfiguration(String contributionName) {
		return ConfigurationRegister.getContributionConfig(contributionName);
	}
}
