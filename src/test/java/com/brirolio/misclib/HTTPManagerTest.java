package com.brirolio.misclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import com.brirolio.maplib.Parcours;

import org.json.JSONArray;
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
        final Thread[] thread = new Thread[1];
        ParamRunnable done = new ParamRunnable(null) {
            public void run() {
                thread[0] = Thread.currentThread();
            }
        };
        HTTPManager.newcommand(false, url, "#temp.txt", method, data, false, 0, done);
        for (int i = 0; i < 500 && thread[0] == null; i++) Thread.sleep(20);
        assertNotSame(Looper.getMainLooper().getThread(), thread[0]);
        if (done.param != null) ((HTTPCommand) done.param).set_free();
        return done.param;
    }

    private String answer() throws Exception {
        return new String(Files.readAllBytes(Misc.givefile("#temp.txt").toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void postAndGetWriteTheAnswerAndHandTheCommand() throws Exception {
        server = ReplacementServer.start(tmp.newFolder());
        System.setProperty("gpx.server", server.base());
        Misc.activity = Robolectric.buildActivity(Activity.class).setup().get();
        Parcours p = new Parcours();
        p.code = "AB+1";
        p.name = "Cabanac";
        p.desc = "#Brio#Balade & vin";
        p.desclong = "[2026-05-01]";
        p.link = "https://storage.googleapis.com/tracks-bucket/dir1/Cabanac.zip";
        p.prop = "dir1";
        p.size = 2048;
        assertTrue(call("https://www.routes-server.example/insert.php", "POST", p.encode()) instanceof HTTPCommand);
        assertEquals("true", answer());
        p.code = "ZZ";
        p.prop = "dir2";
        call("https://www.routes-server.example/insert.php", "POST", p.encode());

        assertTrue(call("https://www.routes-server.example/codes.php?prop=dir1", "GET", null) instanceof HTTPCommand);
        JSONArray rows = new JSONArray(answer());
        Parcours r = new Parcours(rows.getJSONObject(0));
        assertEquals(1, rows.length());
        assertEquals("AB+1|Cabanac|Brio|Balade & vin|[2026-05-01]|https://storage.googleapis.com/tracks-bucket/dir1/Cabanac.zip|dir1|2048",
                r.code + "|" + r.name + "|" + r.getcompany() + "|" + r.getdesc() + "|" + r.desclong + "|" + r.link + "|" + r.prop + "|" + r.size);
        call("https://www.parcours-server.example/exist.php?code=AB%2B1", "GET", null);
        assertEquals("Cabanac", new JSONArray(answer()).getJSONObject(0).getString("Name"));
        call("https://www.routes-server.example/delete.php?code=AB%2B1", "GET", null);
        call("https://www.gpxserver.example/exist.php?code=AB%2B1", "GET", null);
        assertEquals("[]", answer());

        // A binary answer is written byte for byte.
        call("https://tile.openstreetmap.example/12/2100/1400.png", "GET", null);
        BufferedImage tile = ImageIO.read(Misc.givefile("#temp.txt"));
        assertEquals("256x256", tile.getWidth() + "x" + tile.getHeight());

        // No server: the callback still runs, with a null param, and the answer file is empty.
        server.stop();
        server = null;
        assertNull(call("https://www.routes-server.example/codes.php?prop=dir1", "GET", null));
        assertEquals("", answer());
    }

    @Test
    public void serverurlReplacesSchemeAndHostOnlyWhenSet() {
        String code = "https://www.routes-server.example/exist.php?code=AB%2B1";
        String tile = "https://mt1.google.example/vt/lyrs=m&x=3&y=4&z=5";
        assertEquals(code, HTTPManager.serverurl(code));
        System.setProperty("gpx.server", "http://127.0.0.1:8123");
        assertEquals("http://127.0.0.1:8123/exist.php?code=AB%2B1", HTTPManager.serverurl(code));
        assertEquals("http://127.0.0.1:8123/vt/lyrs=m&x=3&y=4&z=5", HTTPManager.serverurl(tile));
        assertEquals("http://127.0.0.1:8123/storage/v1/b/tracks-bucket/o?prefix=dir1%2F",
                HTTPManager.serverurl("https://storage.googleapis.com/storage/v1/b/tracks-bucket/o?prefix=dir1%2F"));
        System.clearProperty("gpx.server");
        assertEquals(tile, HTTPManager.serverurl(tile));
    }
}
