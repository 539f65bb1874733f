/*
 * Checks HTTPManager.newcommand against a local replacement server named by the gpx.server
 * property. The answer body is written to #temp.txt, and the callback, which runs off the main
 * thread, gets the HTTPCommand. Once the server is gone the callback gets null and the answer file
 * is empty. serverurl leaves a URL as it is when the property is unset.
 */
package com.brirolio.misclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class HTTPManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ReplacementServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
        System.clearProperty("gpx.server");
    }

    /** Sends the request as the app does and waits for the callback, which runs on the worker thread. */
    private Object call(String url, String method, String data) throws Exception {
        // Records the thread the callback ran on; an array lets the anonymous class write it.
        final Thread[] thread = new Thread[1];
        ParamRunnable done = new ParamRunnable(null) {
            public void run() {
                thread[0] = Thread.currentThread();
            }
        };
        HTTPManager.newcommand(false, url, "#temp.txt", method, data, false, 0, done);
        // Polls up to 500 times at 20 ms; no looper is idled because the callback is expected off
        // the main thread.
        for (int i = 0; i < 500 && thread[0] == null; i++) Thread.sleep(20);
        assertNotSame(Looper.getMainLooper().getThread(), thread[0]);
        // A handed command is freed before returning, while a null param has nothing to free.
        if (done.param != null) ((HTTPCommand) done.param).set_free();
        return done.param;
    }

    private String answer() throws Exception {
        // Reads the whole answer file as UTF-8 text.
        return new String(Files.readAllBytes(Misc.givefile("#temp.txt").toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void answerIsWrittenAndTheCommandHandedOrNullWithoutServer() throws Exception {
        server = ReplacementServer.start(tmp.newFolder());
        System.setProperty("gpx.server", server.base());
        Misc.activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The POST sends form-encoded data, and the server's answer "true" must land in #temp.txt.
        assertTrue(call("https://www.routes-server.example/insert.php", "POST", "Code=AB%2B1&Prop=dir1") instanceof HTTPCommand);
        assertEquals("true", answer());

        // No server: the callback still runs, with a null param, and the answer file is empty.
        server.stop();
        // Set to null so tearDown does not stop it a second time.
        server = null;
        assertNull(call("https://www.routes-server.example/codes.php?prop=dir1", "GET", null));
        assertEquals("", answer());
    }

    @Test
    public void serverurlKeepsTheCodesOwnUrlsWhenUnset() {
        System.clearProperty("gpx.server");
        String code = "https://www.routes-server.example/exist.php?code=AB%2B1";
        // With no gpx.server property, the URL comes back unchanged.
        assertEquals(code, HTTPManager.serverurl(code));
    }
}
