/*
 * before() assigns server, so getServer returns null and getBaseUrl throws before a test starts.
 * after() clears the property so it cannot reach tests run without this rule.
 */
package server;

import org.junit.rules.ExternalResource;

/**
 * Runs the content server stand-in on a free loopback port around each test and points the app's
 * "server.url" setting at it.
 */
public class ContentServerRule extends ExternalResource {
	private ContentServer server;

	@Override
	protected void before() throws Throwable {
		server = ContentServer.startOnFreePort();
		System.setProperty("server.url", server.getBaseUrl());
	}

	@Override
	protected void after() {
		server.stop();
		System.clearProperty("server.url");
	}

	public ContentServer getServer() {
		return server;
	}

	public String getBaseUrl() {
		return server.getBaseUrl();
	}
}
