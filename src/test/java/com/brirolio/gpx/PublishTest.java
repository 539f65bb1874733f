/*
 * Publishes the example walk through the Publier form against the replacement server set up by
 * WithServer, then inspects the server's folder. In the game variant, the walk, its game file and
 * tiles go to the zip, the game media go to the zipx, and a route row is written. The SAV variant
 * uploads the GPX alone.
 */
package com.brirolio.gpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Prepare and publish a walk, from MainActivity against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends WithServer {
    @Test
    public void publishingUploadsZipAndZipxAndStoresTheCode() throws Exception {
        Files.writeString(Start.file("example.game").toPath(),
                "{\"labels\":[\"depart\",\"enigme\"],\"media\":[\"clue.jpg\"],\"phone\":false}");
        Files.writeString(Start.file("example/clue.jpg").toPath(), "jpg");
        MainActivity a = Start.withexample("Adel", "adel", "0101");
        Start.entry(a, "Publier");
        // The form opens on the walk named in the stored preferences.
        assertEquals("example.gpx", ((TextView) a.findViewById(R.id.titre)).getText().toString());
        ((TextView) a.findViewById(R.id.edittitre)).setText("WALK1");
        ((TextView) a.findViewById(R.id.editcomment)).setText("Bords de Garonne");
        ((TextView) a.findViewById(R.id.editbrand)).setText("Rando33");
        ((Spinner) a.findViewById(R.id.spinnerfondcarte)).setSelection(4);
        a.findViewById(R.id.buttonplus).performClick();
        a.findViewById(R.id.radioduree).performClick();
        // With buttonplus and radioduree set, the form refuses with the code_5 message; after
        // switching to radiofree it goes through.
        a.findViewById(R.id.ok).performClick();
        assertEquals(a.getString(R.string.code_5), Start.alert());
        Start.answer(AlertDialog.BUTTON_POSITIVE);
        a.findViewById(R.id.radiofree).performClick();
        a.findViewById(R.id.ok).performClick();
        // Answering yes to re-uploading the media ZIP and then to the txt_avis18 notice starts the
        // upload.
        assertEquals("Uploader le ZIP media de nouveau ?", Start.alert());
        Start.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.txt_avis18), Start.alert());
        Start.answer(AlertDialog.BUTTON_POSITIVE);
        // The form closing marks the end of the upload.
        Start.until(() -> a.findViewById(R.id.titre) == null);
        File zip = new File(data.getRoot(), "bucket/adel/example.zip");
        List<String> names = names(zip);
        // The zip must hold the walk, its game file and at least one zoom 18 osm tile, while
        // clue.jpg goes into the zipx on its own.
        assertTrue(names.toString(), names.contains("example.gpx") && names.contains("example.game")
                && names.stream().anyMatch(n -> n.startsWith("tilesosm/tiles18#")));
        assertEquals("[example/clue.jpg]", names(new File(data.getRoot(), "bucket/adel/example.zipx")).toString());
        JSONObject row = new JSONObject(Files.readString(new File(data.getRoot(), "routes.txt").toPath()));
        // Desc joins the brand and the comment as #brand#comment, and Link is the public bucket
        // address of the uploaded zip.
        assertEquals("WALK1 #Rando33#Bords de Garonne https://storage.googleapis.com/tracks-bucket/adel/example.zip",
                row.getString("Code") + " " + row.getString("Desc") + " " + row.getString("Link"));
    }

    @Test
    public void savVariantUploadsTheZipAlone() throws Exception {
        // The flags 0010 with the sav folder turn on only the SAV feature.
        MainActivity a = Start.withexample("Gironde-2", "sav", "0010");
        Start.entry(a, "Publier");
        a.findViewById(R.id.ok).performClick();
        File zip = new File(data.getRoot(), "bucket/sav/example.zip");
        Start.until(() -> zip.exists() && a.findViewById(R.id.titre) == null);
        List<String> names = names(zip);
        assertEquals("[example.gpx]", names.toString());
        // This variant writes neither a zipx nor a route row.
        assertFalse(new File(data.getRoot(), "bucket/sav/example.zipx").exists() || new File(data.getRoot(), "routes.txt").exists());
    }

    private static List<String> names(File zip) throws Exception {
        // Entry names are kept in zip order, unsorted, unlike GPXTest.entries.
        List<String> names = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) {
            z.stream().forEach(e -> names.add(e.getName()));
        }
        return names;
    }
}
