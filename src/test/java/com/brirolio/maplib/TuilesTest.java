/*
 * Checks the tile index in Tuiles against the map mode and a download with no server. The first
 * test adds a cloud tile record, notes a level for the same tile, reloads the index, and expects
 * each map mode to keep its own record. The second points gpx.server at a stopped local server,
 * loads one tile, and expects a failure count on its record and no tile file.
 */
package com.brirolio.maplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brirolio.misclib.Misc;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class TuilesTest {
    private ReplacementServer server;

    @After
    public void tearDown() {
        // The property and the static tile state outlive a test, so each test clears them to keep
        // the next one on its own settings.
        System.clearProperty("gpx.server");
        if (server != null) server.stop();
    }

    /**
     * Tells whether the tile file exists for the current map mode, at the path Carte builds for
     * it.
     */
    private static boolean tile(int zoom, int x, int y) {
        return Misc.givefile(Carte.tilefile(false, Carte.mode_carte, zoom, x, y)).exists();
    }

    @Test
    public void indexKeepsTilesOfEachSystem() {
        Misc.activity = Robolectric.buildActivity(Activity.class).setup().get();
        Tuiles.initjsontuiles();
        Tuile cloud = new Tuile();
        // substring(5) drops "rando", so the parser sees "smart/osm12#2100#1400.zip#51200", which
        // names zoom 12, x 2100, y 1400 as looked up below.
        cloud.parsetuileszip("randosmart/osm12#2100#1400.zip#51200".substring(5));
        cloud.level = 6;
        cloud.existfile = true;
        Tuiles.addjsonfiletuiles(cloud);
        Carte.mode_carte = 9;
        // In mode 9 the record added above is not found; under mode 3 it is found again below.
        assertNull(Tuiles.existjsontuiles(12, 2100, 1400));
        Tuiles.beforeaddjsontuiles(12, 2100, 1400, 6);
        // Reloading the index must keep the entry noted by beforeaddjsontuiles.
        Tuiles.initjsontuiles();
        Tuile otm = Tuiles.existjsontuiles(12, 2100, 1400);
        assertEquals(6, otm.level);
        assertEquals(5461, otm.bad);
        assertFalse(otm.existfile);
        // Back in mode 3, the cloud record is untouched by the mode-9 entry.
        Carte.mode_carte = 3;
        Tuile osm = Tuiles.existjsontuiles(12, 2100, 1400);
        assertTrue(osm.existfile);
        assertEquals(6, osm.level);
        assertEquals(0, osm.bad);
    }

    @Test
    public void everyTileFailsWhenTheServerIsGone() throws Exception {
        Misc.activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = ReplacementServer.start(Files.createTempDirectory("server").toFile());
        System.setProperty("gpx.server", server.base());
        // The server is started only to get an address and is stopped at once, so every request to
        // that address fails.
        server.stop();
        Carte.mode_carte = 3;
        Tuiles tuiles = new Tuiles(Misc.activity);
        Tuiles.initjsontuiles();
        tuiles.initnbtuiles(1, 1, 1);
        tuiles.loadtuiles(2100, 1400, 12, 2, 1, 1, -1);
        // The failed load still leaves a record for the tile, with its bad count raised, and
        // writes no tile file.
        assertEquals(5, Tuiles.existjsontuiles(12, 2100, 1400).bad);
        assertFalse(tile(12, 2100, 1400));
    }
}
