/*
 * Holds the proxy host and port that openSocket tunnels through.
 */
package com.app.http;

public class ProxyConfig {
	private String host;
	private int port;

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
