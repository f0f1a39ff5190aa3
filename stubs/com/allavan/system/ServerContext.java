// Stand-in for the platform's server context: this server's name, address and admin port.
package com.allavan.system;

import java.net.InetAddress;

public class ServerContext {
	private static final ServerContext instance = new ServerContext();

	private String serverName = "default";
	private final String localIP = InetAddress.getLoopbackAddress().getHostAddress();
	private final int adminPort = 6200;

	public static ServerContext getInstance() {
		return instance;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getLocalIP() {
		return localIP;
	}

	public int getAdminPort() {
		return adminPort;
	}
}
