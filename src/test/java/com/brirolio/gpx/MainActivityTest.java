/*
 * Robolectric tests that start MainActivity through the Start helpers and check what it loads,
 * stores and records. Tests cover the example start and the preferences written on stop, a first
 * start with nothing stored, a recording fed with simulated location fixes, the opened walk and
 * background trace kept across a restart, the name check of the save screen, and a file that is
 * not GPX. Static state such as Pref, Carte.campos and MainActivity.gpx is read directly after
 * each step, and restarts go through Start.controller followed by Start.start. The choose, feed
 * and location helpers pick dialog items, deliver fixes and build GPS fixes with a fixed
 * longitude.
 */
package com.brirolio.gpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirolio.maplib.Carte;
import com.brirolio.maplib.GPX;
import com.brirolio.misclib.Misc;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startLoadsAccountPreferencesAndWalkAndStopWritesPreferences() throws Exception {
        // withexample starts with an account having every right, the example walk with one POI and
        // stored map preferences.
        MainActivity a = Start.withexample();
        assertTrue(MainActivity.admin.isadmin() && MainActivity.admin.isextended() && MainActivity.admin.issav()
                && MainActivity.admin.isgameok() && MainActivity.admin.isignpossible());
        assertEquals(44.842, Pref.latitude, 1e-9);
        assertEquals(3, Carte.mode_carte);
        assertEquals(14, (int) Carte.campos.zoom);
        assertTrue(MainActivity.gpx.hastrack() && MainActivity.gpx.poi.length == 1);
        assertEquals("example.gpx", a.getActionBar().getSubtitle());
        // The IGN key entry opens an alert whose view is an EditText; the positive answer stores
        // the typed key.
        Start.entry(a, "Clé IGN");
        ((android.widget.EditText) Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("IGN-KEY");
        Start.answer(android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals("IGN-KEY", MainActivity.admin.getIgnkey(a));
        File pref = Misc.givefile("@pref.txt");
        // The preference file is deleted first, so reading it after stop proves that pause and
        // stop wrote it again.
        pref.delete();
        Start.controller.pause().stop();
        JSONObject json = new JSONObject(Files.readString(pref.toPath()));
        assertEquals("example.gpx", json.getJSONObject("Edit").getString("GPXname"));
        assertEquals(3, json.getJSONObject("Map").getInt("Mode"));
    }

    @Test
    public void firstStartWithNothingStoredAsksTheLocationAndOffersOnlyTheEntriesWithoutAccount() throws Exception {
        // Clearing the GPX name before the start makes it behave as a first start with nothing
        // stored.
        Pref.gpxname = null;
        MainActivity a = Start.start();
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION, Shadows.shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(MainActivity.gpx.hastrack() || MainActivity.gpx.poi != null);
        ViewGroup entries = a.findViewById(R.id.entries);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < entries.getChildCount(); i++) labels.add(((android.widget.Button) entries.getChildAt(i)).getText().toString());
        // Without an account only these four entries are offered.
        assertEquals("[Ouvrir GPX, Enregistrer, Trace de fond, Filtres]", labels.toString());
        assertFalse(MainActivity.admin.isadmin() || MainActivity.admin.isignpossible() || MainActivity.admin.issav());
        // a background trace chosen while no GPX is named comes back at the next start
        Start.copy("example.gpx", "fond.gpx");
        Start.entry(a, "Trace de fond");
        choose("fond.gpx");
        Start.controller.pause().stop().destroy();
        // Clearing the value in memory before the restart shows that the next start read it back
        // from storage.
        Pref.gpxbackground = null;
        Start.start();
        assertEquals("fond.gpx", Pref.gpxbackground);
    }

    @Test
    public void recordingWritesTheWalkAlertsWhenPausedAndCloses() throws Exception {
        List<MediaPlayer> sounds = new ArrayList<>();
        // Every MediaPlayer created is collected, so the list size counts the alert sounds played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        MainActivity a = Start.withexample();
        ShadowLocationManager lm = Shadows.shadowOf(a.getSystemService(LocationManager.class));
        Start.entry(a, "Enregistrer");
        double lat = 44.80;
        // lat is raised before each fix, so four fixes lie 0.0002° apart one second apart: 3 ×
        // 0.0002° × about 111 km/° ≈ 0.067 km, shown as "0.07 km" over 0:00:03.
        for (int i = 0; i < 4; i++) feed(lm, location(lat += 0.0002, 1000L * i));
        String gpxtext = Files.readString(Misc.givefile("record1.gpx").toPath());
        // Splitting on "<trkpt" gives one more piece than there are points, hence the minus one.
        assertEquals(4, gpxtext.split("<trkpt").length - 1);
        assertTrue(String.valueOf(a.getActionBar().getSubtitle()).startsWith("4 pts  0.07 km  0:00:03"));
        Start.entry(a, "POI enregistré");
        assertEquals(9, MainActivity.status);
        ((android.widget.EditText) a.findViewById(R.id.edittitre)).setText("Source");
        a.findViewById(R.id.ok).performClick();
        // the POI is written at the last fix: the same line with its name
        String[] lines = Files.readString(Misc.givefile("record1.gpx").toPath()).split("\n");
        // The POI is appended as a copy of the last point line with a name element added.
        assertEquals(lines[lines.length - 2].replace("</trkpt>", "<name>Source</name></trkpt>"), lines[lines.length - 1]);
        Start.entry(a, "Pause");
        // The first fix after Pause plays no sound; the second, farther one creates exactly one
        // player.
        feed(lm, location(lat + 0.0003, 5000));
        assertTrue(sounds.isEmpty());
        feed(lm, location(lat + 0.0006, 6000));
        assertEquals(1, sounds.size());
        // Fixes received during the pause are not counted in the subtitle.
        assertTrue(String.valueOf(a.getActionBar().getSubtitle()).startsWith("Pause - 4 pts"));
        Start.entry(a, "Reprendre");
        Start.entry(a, "Arrêter");
        assertFalse(Record.isrecording());
        // After Arrêter the finished recording is read from xcrecord1.gpx, which must end with the
        // closing tags.
        gpxtext = Misc.lirefichierexterne(Misc.givefile("xcrecord1.gpx"));
        assertTrue(gpxtext.trim().endsWith("</trkseg>\n</trk>\n</gpx>"));
        GPX walk = new GPX(a);
        walk.datagpx = gpxtext;
        walk.GPXload(null);
        // Five points are the four fixes plus the POI line; the POI sits on the last fix, so the
        // distance stays 3 × 0.0002° ≈ 66 m.
        assertEquals(5, walk.trk[0].seg[0].wpt.length);
        assertEquals(66, walk.trk[0].seg[0].distancetotale, 1);
    }

    @Test
    public void openedWalkAndBackgroundTraceAreKeptAndGiveTheNearPoint() throws Exception {
        MainActivity a = Start.withexample();
        Start.copy("example.gpx", "fond.gpx");
        Start.entry(a, "Ouvrir GPX");
        choose("fond.gpx");
        assertEquals("fond.gpx", a.getActionBar().getSubtitle());
        assertTrue(MainActivity.gpx.hastrack() && MainActivity.gpx.poi[0].name.equals("Pont de pierre"));
        // Opening fond.gpx moves the camera to that walk's position.
        assertEquals(44.8378, Carte.campos.target.latitude, 1e-9);
        Start.entry(a, "Trace de fond");
        choose("fond.gpx");
        assertEquals("fond.gpx", Carte.getgpxbackground().filename);
        Start.entry(a, "Enregistrer");
        ShadowLocationManager lm = Shadows.shadowOf(a.getSystemService(LocationManager.class));
        Location l = location(44.84121, 0);
        l.setLongitude(-0.58001);
        Location network = new Location(l);
        network.setProvider(LocationManager.NETWORK_PROVIDER);
        // A fix from the network provider is ignored, so no point is recorded until the GPS fix
        // arrives.
        feed(lm, network);
        assertEquals(0, Record.getnbrecording());
        feed(lm, l);
        assertEquals(-0.58001, Carte.campos.target.longitude, 1e-9);
        Start.entry(a, "POI enregistré");
        // Row 0 of the POI popup offers the POI of the background trace near the fix, and choosing
        // it copies its name into the title.
        Start.popuprow(0).performClick();
        assertEquals("Pont de pierre", ((TextView) a.findViewById(R.id.edittitre)).getText().toString());
        a.findViewById(R.id.cancel).performClick();
        Start.entry(a, "Arrêter");
        Start.controller.pause().stop().destroy();
        a = Start.start();
        // After a full restart both the opened walk and the background trace are the saved
        // fond.gpx.
        assertEquals("fond.gpx fond.gpx", Pref.gpxname + " " + Pref.gpxbackground);
        Start.entry(a, "Retirer la trace de fond");
        assertTrue(Pref.gpxbackground == null && Carte.getgpxbackground() == null);
    }

    @Test
    public void aRejectedNameKeepsTheSaveScreenAndTheSavedNameIsReopened() throws Exception {
        MainActivity a = Start.withexample();
        Start.entry(a, "Sauver GPX");
        ((TextView) a.findViewById(R.id.editname)).setText("../tour");
        a.findViewById(R.id.ok).performClick();
        assertEquals(a.getString(R.string.txt_avis20), Start.alert());
        Start.answer(AlertDialog.BUTTON_POSITIVE);
        ((TextView) a.findViewById(R.id.editname)).setText("tour");
        a.findViewById(R.id.ok).performClick();
        // The save is waited for until the file exists and the save screen has closed.
        Start.until(() -> Misc.givefile("tour.gpx").exists() && a.findViewById(R.id.editname) == null);
        Start.controller.pause().stop().destroy();
        Start.start();
        assertEquals("tour.gpx", MainActivity.gpx.filename);
    }

    @Test
    public void aFileThatIsNotGpxKeepsThePoiDescriptionAndOpensAsAnEmptyWalk() throws Exception {
        MainActivity a = Start.withexample();
        Files.writeString(Start.file("notes.gpx").toPath(), "pas un GPX");
        Start.entry(a, "Ajouter POI");
        ((TextView) a.findViewById(R.id.editcomment)).setText("Belle vue");
        // From the POI screen the link field opens the file chooser; a file that is not GPX brings
        // an alert whose answer must leave the typed description in place.
        a.findViewById(R.id.editlien).performClick();
        choose("notes.gpx");
        Start.answer(AlertDialog.BUTTON_POSITIVE);
        Start.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Belle vue", ((TextView) a.findViewById(R.id.editcomment)).getText().toString());
        a.findViewById(R.id.cancel).performClick();
        Start.entry(a, "Ouvrir GPX");
        choose("notes.gpx");
        // Opened as a walk, the file gives no track but a pref object, and the stored walk name
        // stays example.gpx.
        assertTrue(MainActivity.gpx.trk == null && MainActivity.gpx.pref != null && Pref.gpxname.equals("example.gpx"));
    }

    private static void choose(String name) {
        org.robolectric.shadows.ShadowAlertDialog d = Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        // The item is found by its label; a missing name gives index -1.
        d.clickOnItem(java.util.Arrays.asList(d.getItems()).indexOf(name));
    }

    private static void feed(ShadowLocationManager lm, Location l) {
        lm.simulateLocation(l);
        // The fix is delivered, then the main looper runs the work it posted before the test
        // checks the results.
        ShadowLooper.idleMainLooper();
    }

    private static Location location(double lat, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(-0.58);
        // Times are a fixed base in milliseconds plus the offset, and the elapsed time is the same
        // offset in nanoseconds (ms × 1,000,000).
        l.setTime(1700000000000L + time);
        l.setElapsedRealtimeNanos(time * 1000000L);
        return l;
    }
}
