/*
 * A Robolectric test that drives the access-code screens of MainActivity against the server set up
 * by WithServer, whose state is a routes.txt file of one JSON line per code and a bucket folder of
 * zip files per owner. The single test lists, deletes and creates codes in that order, reusing the
 * files it wrote earlier. The row, set and check helpers wrap the popup rows, the text fields and
 * the Valider button with its alert.
 */
package com.brirolio.gpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The access codes of the route server, from MainActivity against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CodesTest extends WithServer {
    @Test
    public void listDeleteAndNewCodeWithItsChecks() throws Exception {
        // Three codes, two of them with Prop adel, so the list is expected to show two rows and
        // not the line owned by other.
        File routes = data.newFile("routes.txt");
        Files.writeString(routes.toPath(), "{\"Code\":\"A1\",\"Name\":\"tour\",\"Desc\":\"Tour\",\"Desclong\":\"\",\"Prop\":\"adel\"}\n"
                + "{\"Code\":\"B2\",\"Name\":\"pont\",\"Desc\":\"Pont\",\"Desclong\":\"D30\",\"Prop\":\"adel\"}\n"
                + "{\"Code\":\"C3\",\"Name\":\"autre\",\"Desc\":\"x\",\"Desclong\":\"\",\"Prop\":\"other\"}\n");
        new File(data.getRoot(), "bucket/adel").mkdirs();
        // walk.zip holds three bytes and old.zip four ("zip!"), which is the size later shown as
        // "4 bytes".
        Files.writeString(new File(data.getRoot(), "bucket/adel/walk.zip").toPath(), "zip");
        Files.writeString(new File(data.getRoot(), "bucket/adel/old.zip").toPath(), "zip!");
        MainActivity a = Start.withexample();
        Start.entry(a, "Codes d'accès");
        Start.until(() -> MainActivity.popup != null && MainActivity.popup.liste.length == 2);
        ViewGroup row = row(1);
        // A row's text is the code, then the file name built from Name plus ".gpx", then Desclong.
        assertTrue(((TextView) row.getChildAt(1)).getText().toString().startsWith("B2\nFichier: pont.gpx\nD30"));
        // Child 2 is the row's second icon, which runs the row's call with the row as param; here
        // it asks to delete the code.
        row.getChildAt(2).performClick();
        assertEquals(a.getString(R.string.txt_delcode) + "\nB2", Start.alert());
        Start.answer(AlertDialog.BUTTON_POSITIVE);
        // After the confirmation the list is rebuilt with one row and shown again before the file
        // is checked.
        Start.until(() -> MainActivity.popup.liste.length == 1 && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!Files.readString(routes.toPath()).contains("B2"));
        ShadowDialog.getLatestDialog().dismiss();

        // Valider is pressed after each change, and the expected message moves from code_1 to
        // code_8 as fields are filled, so reordering the set calls changes which message appears.
        check(a, R.string.code_1);
        set(a, R.id.edittitre, "A 1");
        check(a, R.string.code_2);
        set(a, R.id.edittitre, "NEW1");
        check(a, R.string.code_3);
        // The link field opens a list of the owner's zip files in the bucket, two rows here.
        a.findViewById(R.id.editlien).performClick();
        Start.until(() -> MainActivity.popup.liste.length == 2 && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("old.zip\n4 bytes", ((TextView) row(0).getChildAt(1)).getText().toString());
        row(0).getChildAt(2).performClick();
        assertEquals(a.getString(R.string.txt_delgpxi) + "\nold.zip", Start.alert());
        Start.answer(AlertDialog.BUTTON_POSITIVE);
        Start.until(() -> MainActivity.popup.liste.length == 1 && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!new File(data.getRoot(), "bucket/adel/old.zip").exists());
        row(0).performClick();
        // Choosing walk.zip fills the link with the name without its extension.
        assertEquals("walk", ((TextView) a.findViewById(R.id.editlien)).getText().toString());
        check(a, R.string.code_4);
        set(a, R.id.editcomment, "Balade");
        set(a, R.id.editbrand, "Rando33");
        a.findViewById(R.id.radioduree).performClick();
        set(a, R.id.editduree, "150");
        check(a, R.string.code_5);
        a.findViewById(R.id.radiodate).performClick();
        check(a, R.string.code_6);
        set(a, R.id.editdebut, "2026-06-01");
        check(a, R.string.code_7);
        set(a, R.id.editfin, "2026-07-01");
        set(a, R.id.edittitre, "A1");
        check(a, R.string.code_8);
        set(a, R.id.edittitre, "NEW1");
        // check does not answer txt_avis18, so the positive answer that saves the code is given on
        // the next line.
        check(a, R.string.txt_avis18);
        Start.answer(AlertDialog.BUTTON_POSITIVE);
        String stored = Files.readString(routes.toPath());
        assertTrue(stored, stored.contains("\"Code\":\"NEW1\"") && stored.contains("#Rando33#Balade")
                && stored.contains("V2026-06-01#2026-07-01") && stored.contains("\"Prop\":\"adel\""));
        // Searching for the newline from length - 2 skips the file's final newline, so the
        // substring is the last JSON line, the one just added.
        JSONObject inserted = new JSONObject(stored.substring(stored.lastIndexOf('\n', stored.length() - 2) + 1));
        assertEquals("walk", inserted.getString("Name"));
        // Removing the storage URL prefix from Link leaves a path under bucket/ that must name a
        // written file.
        assertTrue(new File(data.getRoot(), "bucket/" + inserted.getString("Link").replace("https://storage.googleapis.com/tracks-bucket/", "")).isFile());
        // The link field is gone, so the code screen closed after the save.
        assertEquals(null, a.findViewById(R.id.editlien));
    }

    /** A row of the list popup: [icon, text, second icon]. */
    private static ViewGroup row(int i) {
        return (ViewGroup) Start.popuprow(i);
    }

    private static void set(MainActivity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Valider shows this message. */
    private static void check(MainActivity a, int message) throws InterruptedException {
        a.findViewById(R.id.ok).performClick();
        assertEquals(a.getString(message), Start.alert());
        // Every other message is dismissed here so the next step starts without an open alert.
        if (message != R.string.txt_avis18) Start.answer(AlertDialog.BUTTON_POSITIVE);
    }
}
