/*
 * Call start in each test's setup: it resets the backend data, so state from earlier tests does
 * not leak into the next one.
 */
package com.calmevia;

import com.calmevia.constants.Constants;
import com.renrero.lib.support.PropertyLoader;

import stubserver.BackendHandler;
import stubserver.StubServer;

/** Starts the shared stub server, puts the backend back to its seed data and points the app's settings at it. */
public class TestServer {

	public static StubServer start() throws Exception {
		StubServer s = StubServer.shared();
		BackendHandler.reset();
		Constants.SERVER_URL = s.httpBase() + "/";
		PropertyLoader.getProperties().setProperty("environment", s.httpsBase().substring("https://".length()));
		s.pointTwitter4j();
		return s;
	}
}
