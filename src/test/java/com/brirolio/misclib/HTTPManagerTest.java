package com.brirolio.misclib;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTTPManagerTest {
    @After
    public void tearDown() {
        System.clearProperty("gpx.server");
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
