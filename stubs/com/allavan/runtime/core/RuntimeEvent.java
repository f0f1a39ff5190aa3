// Stand-in for the platform's runtime event: what the launcher hands its listeners.
package com.allavan.runtime.core;

import com.allavan.infra.config.Configuration;

public class RuntimeEvent {
	private final ApplicationContext applicationContext;
	private final Configuration userConfiguration;

	public RuntimeEvent(ApplicationContext applicationContext, Configuration userConfiguration) {
		this.applicationContext = applicationContext;
		this.userConfiguration = userConfiguration;
	}

	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public Configuration getUserConfiguration() {
		return userConfiguration;
	}
}
