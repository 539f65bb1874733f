package com.brirolio.maplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.brirolio.gpx.DivPro;
import com.brirolio.gpx.MainActivity;
import com.brirolio.misclib.Misc;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TuilesTest {
    private ReplacementServer server;
    private File datadir;

    private void startserver() throws Exception {
        datadir = Files.createTempDirectory("server").toFile();
        server = ReplacementServer.start(datadir);
        System.setProperty("gpx.server", server.base());
    }

    @After
    public void tearDown() {
        System.clearProperty("gpx.server");
        if (server != null) server.stop();
    }

    private static boolean tile(int zoom, int x, int y) {
        return Misc.givefile(Carte.tilefile(false, Carte.mode_carte, zoom, x, y)).exists();
    }

    @Test
    public void latlngIsTheCornerOfTheClickedTile() {
        int[][] tiles = {{0, 0, 0}, {1, 1, 1}, {12, 2100, 1400}, {17, 66000, 47000}, {5, 31, 31}};
        for (int[] t : tiles) {
            LatLng corner = Tuiles.latlngtuiles(t[0], t[1], t[2]);
            // a point just inside the tile, through DivPro.onmapclicktuiles' formula
            double latitude = corner.latitude - 1e-7, longitude = corner.longitude + 1e-7;
            int zoom = t[0];
            int width = (int) Math.pow(2.0, zoom);
            int x = (int) (((longitude + 180) / 360) * width);
            double latrad = latitude * Math.PI / 180;
            int y = (int) (width * (1 - (Math.log(Math.tan(latrad) + 1 / Math.cos(latrad)) / Math.PI)) / 2);
            assertEquals(t[1], x);
            assertEquals(t[2], y);
        }
        assertEquals(85.0511, Tuiles.latlngtuiles(0, 0, 0).latitude, 1e-4);
    }

    @Test
    public void cloudTileZipsBecomeMarkers() throws Exception {
        startserver();
        for (String zip : new String[] {"osm12#2100#1400.zip", "otm10#5#6.zip"}) {
            File f = new File(datadir, "bucket/randosmart/" + zip);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[30]);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Misc.givefile(Carte.tilefile(false, 3, 12, 2100, 1400)).createNewFile();
        DivPro divpro = new DivPro(activity);
        boolean[] listed = {false};
        divpro.gestiontuileszipGCS(null, "randosmart", () -> listed[0] = true, true);
        for (int i = 0; i < 250 && !listed[0]; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        divpro.displaytuilefile(45, 2);
        assertEquals(2, Carte.mapmarker.length);
        Bitmap blue = Carte.mapmarker[0].getIcon(), red = Carte.mapmarker[1].getIcon();
        assertEquals(Color.BLUE, blue.getPixel(blue.getWidth() / 2, blue.getHeight() / 2));
        assertEquals(Color.RED, red.getPixel(red.getWidth() / 2, red.getHeight() / 2));
        assertEquals(Tuiles.latlngtuiles(10, 5, 6).latitude, Carte.mapmarker[1].getPosition().latitude, 1e-9);
        assertEquals(4, (int) Carte.campos.zoom);
        Carte.mode_carte = 3;
        assertTrue(Tuiles.existjsontuiles(12, 2100, 1400).existfile);
        assertEquals(6, Tuiles.existjsontuiles(12, 2100, 1400).level);
    }

    @Test
    public void indexKeepsTilesOfEachSystem() {
        Misc.activity = Robolectric.buildActivity(Activity.class).setup().get();
        Tuiles.initjsontuiles();
        Tuile cloud = new Tuile();
        cloud.parsetuileszip("randosmart/osm12#2100#1400.zip#51200".substring(5));
        cloud.level = 6;
        cloud.existfile = true;
        Tuiles.addjsonfiletuiles(cloud);
        Carte.mode_carte = 9;
        assertNull(Tuiles.existjsontuiles(12, 2100, 1400));
        Tuiles.beforeaddjsontuiles(12, 2100, 1400, 6);
        Tuiles.initjsontuiles();
        Tuile otm = Tuiles.existjsontuiles(12, 2100, 1400);
        assertEquals(6, otm.level);
        assertEquals(5461, otm.bad);
        assertFalse(otm.existfile);
        Carte.mode_carte = 3;
        Tuile osm = Tuiles.existjsontuiles(12, 2100, 1400);
        assertTrue(osm.existfile);
        assertEquals(6, osm.level);
        assertEquals(0, osm.bad);
    }

    @Test
    // NATIVE's BitmapFactory.decodeFile needs java.io opened to Robolectric on Java 17
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void loadsMapsAndDeletesTiles() throws Exception {
        Misc.activity = Robolectric.buildActivity(Activity.class).setup().get();
        startserver();
        Carte.mode_carte = 3;
        Tuiles tuiles = new Tuiles(Misc.activity);
        Tuiles.initjsontuiles();
        Misc.openprogressdialog("En cours...");
        ShadowLooper.idleMainLooper();
        tuiles.initnbtuiles(1, 1, 1);
        Tuiles.beforeaddjsontuiles(12, 2100, 1400, 1);
        assertEquals(5, Tuiles.existjsontuiles(12, 2100, 1400).bad);
        tuiles.loadtuiles(2100, 1400, 12, 2, 1, 1, -1);
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, Tuiles.existjsontuiles(12, 2100, 1400).bad);
        assertTrue(tile(12, 2100, 1400) && tile(13, 4200, 2800) && tile(13, 4201, 2800) && tile(13, 4200, 2801) && tile(13, 4201, 2801));

        tuiles.loadmaptuiles(4200, 2800, 13, 2, 2);
        byte[] jpg = Files.readAllBytes(Misc.givefile("fondosm13#4200#2800.jpg").toPath());
        Bitmap fond = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        assertEquals(512, fond.getWidth());
        assertEquals(512, fond.getHeight());

        tuiles.deltuiles(2100, 1400, 1, 1, 12, 2);
        assertFalse(tile(12, 2100, 1400) || tile(13, 4200, 2800) || tile(13, 4201, 2801));
        assertNull(Tuiles.existjsontuiles(12, 2100, 1400));

        // Google-style query URL
        assertTrue(tuiles.loadtuile(0, 3, 1, 2) && Misc.givefile("tilesgnm/tilen3#1#2.png").length() > 0);

        // the server gone, every tile fails
        server.stop();
        tuiles.loadtuiles(2100, 1400, 12, 2, 1, 1, -1);
        assertEquals(5, Tuiles.existjsontuiles(12, 2100, 1400).bad);
        assertFalse(tile(12, 2100, 1400));
    }
}
