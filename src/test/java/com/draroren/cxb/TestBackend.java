package com.draroren.cxb;

import stub.server.StubServer;

/** Starts the stand-in backend once and points the JVM's HTTP proxy at it. */
public final class TestBackend {

	private static StubServer server;

	/**
	 * Starts the server at most once; the proxy properties are set on every call, so this also
	 * undoes TestKit.offline().
	 */
	public static synchronized StubServer start() {
		if (server == null) {
			try {
				server = StubServer.start(0);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		// each Robolectric sandbox has its own server: point the proxy at this one
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	private TestBackend() {
	}
}
