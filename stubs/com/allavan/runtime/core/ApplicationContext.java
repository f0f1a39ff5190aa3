// Stand-in for the platform's application context; the launcher sets its values.
package com.allavan.runtime.core;

public class ApplicationContext {
	private static final ApplicationContext instance = new ApplicationContext();

	private String appName;
	private String applicationConfigPath;

	public static ApplicationContext getInstance() {
		return instance;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getApplicationConfigPath() {
		return applicationConfigPath;
	}

	public void setApplicationConfigPath(String applicationConfigPath) {
		this.applicationConfigPath = applicationConfigPath;
	}
}
