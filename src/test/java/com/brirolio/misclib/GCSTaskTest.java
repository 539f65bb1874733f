package com.brirolio.misclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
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
        final boolean[] ui = new boolean[2];
        ParamRunnable done = new ParamRunnable(null) {
            public void run() {
                ui[0] = true;
                ui[1] = Looper.myLooper() == Looper.getMainLooper();
            }
        };
        new GCSTask(activity, folder, name, file, mode, 0, done).execute();
        for (int i = 0; i < 500 && !ui[0]; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(ui[0] && ui[1]);
        return done.param;
    }

    @Test
    public void uploadListDownloadDelete() throws Exception {
        File zip = tmp.newFile("walk.zip");
        Files.write(zip.toPath(), new byte[] {'P', 'K', 3, 4, 0, (byte) 0xff, 10});
        File zipx = tmp.newFile("walk.zipx");
        Files.write(zipx.toPath(), "x".getBytes());
        run("dir1/", "walk.zip", zip, 0);
        run("dir1/", "walk.zipx", zipx, 0);
        run("dir2/", "osm12#2100#1400.zip", zip, 0);
        assertEquals(Arrays.asList("dir1/walk.zip#7", "dir1/walk.zipx#1"), run("dir1/", null, null, 2));
        assertEquals(Arrays.asList("dir2/osm12#2100#1400.zip#7"), run("dir2/", null, null, 2));

        File dest = tmp.newFile("dest.zip");
        assertSame(dest, run("", "dir2/osm12#2100#1400.zip", dest, 1));
        assertTrue(Arrays.equals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(dest.toPath())));

        run("dir1/", "walk.zip", null, 3);
        assertEquals(Arrays.asList("dir1/walk.zipx#1"), run("dir1/", null, null, 2));
    }

    @Test
    public void failuresShowInParam() throws Exception {
        // A missing object: the file the caller created is removed, so its exists() test fails.
        File dest = tmp.newFile("missing.zip");
        assertSame(dest, run("", "dir1/missing.zip", dest, 1));
        assertFalse(dest.exists());
        assertEquals(0, ((List<?>) run("nobody/", null, null, 2)).size());
        // No server: the list is null.
        server.stop();
        assertNull(run("dir1/", null, null, 2));
    }
}
