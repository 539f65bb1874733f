/*
 * Runs GCSTask against a local replacement server whose address goes in the gpx.server property,
 * and checks the param its callback receives. For a download (mode 1) the param is the destination
 * file, removed when the object is missing. For a listing (mode 2) it is a list that is empty for
 * an unknown folder, and null once the server is down. Each run waits for the callback and
 * requires it on the main thread.
 */
package com.brirolio.misclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class GCSTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ReplacementServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(tmp.newFolder("server"));
        System.setProperty("gpx.server", server.base());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("gpx.server");
    }

    /** Runs the task and waits for its callback, which must come on the UI thread; gives its param. */
    private Object run(String folder, String name, File file, int mode) throws Exception {
        // ui[0] marks that the callback ran and ui[1] whether it ran on the main looper; an array
        // lets the anonymous class write them.
        final boolean[] ui = new boolean[2];
        ParamRunnable done = new ParamRunnable(null) {
            public void run() {
                ui[0] = true;
                ui[1] = Looper.myLooper() == Looper.getMainLooper();
            }
        };
        new GCSTask(activity, folder, name, file, mode, 0, done).execute();
        // Up to 500 rounds of 20 ms, about 10 s, each draining the main looper so a callback
        // posted there can run.
        for (int i = 0; i < 500 && !ui[0]; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(ui[0] && ui[1]);
        return done.param;
    }

    @Test
    public void failuresShowInParam() throws Exception {
        // A missing object: the file the caller created is removed, so its exists() test fails.
        File dest = tmp.newFile("missing.zip");
        // The same File object is handed back, so the caller can test exists() on it.
        assertSame(dest, run("", "dir1/missing.zip", dest, 1));
        assertFalse(dest.exists());
        // A folder with no objects lists as an empty list, not null.
        assertEquals(0, ((List<?>) run("nobody/", null, null, 2)).size());
        // No server: the list is null.
        server.stop();
        // Stopping the server makes the listing fail, which gives null rather than an empty list.
        assertNull(run("dir1/", null, null, 2));
    }
}
