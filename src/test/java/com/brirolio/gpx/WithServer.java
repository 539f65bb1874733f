package com.brirolio.gpx;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import replacement.ReplacementServer;

/** The replacement server on a folder of its own for each test, and the app pointed at it. */
abstract class WithServer {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ReplacementServer server;

    @Before
    public void startserver() throws Exception {
        server = ReplacementServer.start(data.getRoot());
        System.setProperty("gpx.server", server.base());
    }

    @After
    public void stopserver() {
        server.stop();
    }
}
