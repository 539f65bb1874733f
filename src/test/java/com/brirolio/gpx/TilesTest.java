/*
 * Runs the admin's tile cycle through MainActivity against the replacement server. It downloads
 * the tiles under a tap, zips and uploads them, and lists the bucket's zips as markers. It then
 * deletes the local tiles through a marker and restores them, and finally builds a base map
 * elsewhere. Each step waits on files or dialogs because the work runs off the main thread, and
 * each later step relies on what the earlier ones left.
 */
package com.brirolio.gpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.brirolio.maplib.Carte;
import com.brirolio.misclib.Fichier;
import com.brirolio.misclib.Misc;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The admin's map tiles, from MainActivity in tile mode against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class TilesTest extends WithServer {
    @Test
    public void downloadUploadListDeleteReloadAndBaseMap() throws Exception {
        MainActivity a = Start.withexample();
        // The tile of zoom 12 under the walk (osm, map mode 3) and its sub-tiles on 6 levels: all but
        // the tile and its 4 first sub-tiles are already on the device, so 5 are downloaded.
        int x = 2041, y = 1475;
        // Levels 14 to 18 hold 4^n tiles each; createNewFile leaves them empty, so the waits below
        // tell downloaded tiles apart by their length.
        for (int n = 2; n < 7; n++)
            for (int dx = 0; dx < 1 << n; dx++)
                for (int dy = 0; dy < 1 << n; dy++) Start.file(tile(12 + n, (x << n) + dx, (y << n) + dy)).createNewFile();
        Start.entry(a, "Mode tuiles");
        Start.tap(a, 44.84, -0.58, 12);
        assertTrue(Start.alert().endsWith("Télécharger des tuiles ?"));
        Start.answer(AlertDialog.BUTTON_POSITIVE);
        // Waits for a zoom 13 tile to get content and for the progress dialog to close.
        Start.until(() -> Misc.givefile(tile(13, 2 * x + 1, 2 * y + 1)).length() > 0
                && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(Misc.givefile(tile(12, x, y)).length() > 0);

        Start.tap(a, 44.84, -0.58, 12);
        assertTrue(Start.alert().endsWith("Sauver et uploader des tuiles ?"));
        Start.answer(AlertDialog.BUTTON_POSITIVE);
        // The zip is named after the system, zoom and tile: osm, 12, 2041, 1475.
        File zip = new File(data.getRoot(), "bucket/adel/osm12#2041#1475.zip");
        // uploaded: the server has the zip and the upload's end has deleted the local one
        Start.until(() -> zip.exists() && !Misc.givefile(zip.getName()).exists());
        try (ZipFile z = new ZipFile(zip)) {
            // Zoom 12 to 18 under one tile gives 1 + 4 + 16 + 64 + 256 + 1024 + 4096 = 5461
            // entries.
            assertEquals(5461, z.size());
        }

        // a zip of another system is listed after it, in its own slot
        Files.writeString(new File(data.getRoot(), "bucket/adel/otm10#5#6.zip").toPath(), "zip");
        Start.entry(a, "Tuiles du cloud");
        // Two markers are expected: the uploaded osm zip first, then the otm zip written above.
        Start.until(() -> Carte.mapmarker != null && Carte.mapmarker.length == 2);
        Fichier otm = (Fichier) Carte.mapmarker[1].getTag();
        assertTrue(otm.text.equals("otm10#5#6.zip") && otm.text2.endsWith("OpenTopoMap\notm10#5#6"));
        Marker m = Carte.mapmarker[0];
        // Tapping the osm marker offers to delete its tiles; the wait checks that both a zoom 12
        // and a zoom 18 tile are gone from the device.
        Start.tap(a, m.getPosition().latitude, m.getPosition().longitude, 12);
        assertTrue(Start.alert().endsWith("voulez-vous supprimer les tuiles?"));
        Start.answer(AlertDialog.BUTTON_POSITIVE);
        Start.until(() -> !Misc.givefile(tile(12, x, y)).exists() && !Misc.givefile(tile(18, x << 6, y << 6)).exists()
                && !ShadowAlertDialog.getLatestAlertDialog().isShowing());

        Start.entry(a, "Tuiles du cloud");
        // A reload creates new marker objects, so the first one no longer matches m.
        Start.until(() -> Carte.mapmarker != null && Carte.mapmarker[0] != m);
        assertTrue(((Fichier) Carte.mapmarker[0].getTag()).size > 0);
        Start.entry(a, "Fin tuiles");
        // After Fin tuiles, the same tap brings the zip's tiles back from the server.
        Start.tap(a, Carte.mapmarker[0].getPosition().latitude, Carte.mapmarker[0].getPosition().longitude, 12);
        Start.until(() -> Misc.givefile(tile(18, x << 6, y << 6)).exists() && Misc.givefile(tile(12, x, y)).exists());

        Start.entry(a, "Mode tuiles");
        // Longitude -0.3 falls in tile column 2044 at zoom 12 ((179.7 / 360) × 4096 ≈ 2044.6), the
        // column expected in the base map file name below.
        Start.tap(a, 44.84, -0.3, 12);
        // The first two questions are refused so that the base map question comes next.
        Start.answer(AlertDialog.BUTTON_NEGATIVE);
        Start.answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(Start.alert().endsWith("Créer un fond de carte ?"));
        Start.answer(AlertDialog.BUTTON_POSITIVE);
        // Each of the two prompts gets the value 2 in its text field.
        for (String n : new String[] {"2", "2"}) {
            Start.alert();
            ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(n);
            Start.answer(AlertDialog.BUTTON_POSITIVE);
        }
        File files = a.getFilesDir();
        // One fondosm12#2044#…jpg file in the files folder marks the base map as done.
        Start.until(() -> files.list((d, n) -> n.startsWith("fondosm12#2044#") && n.endsWith(".jpg")).length == 1);
    }

    private static String tile(int z, int x, int y) {
        // Gives paths in map mode 3, the osm mode of the stored preferences.
        return Carte.tilefile(false, 3, z, x, y);
    }
}
