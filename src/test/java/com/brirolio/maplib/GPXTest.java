/*
 * Exercises GPX without MainActivity: parsing a hand-written file with each kind of point comment,
 * thinning a track, saving and reloading, and preparing the zip and zipx for publishing. The
 * helpers load text straight into GPX.GPXload and set Misc.activity for the steps that show
 * dialogs or write files. They also poll the main looper until background work reports back.
 */
package com.brirolio.maplib;

import static com.brirolio.maplib.WaypointTest.b64;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.location.Location;

import com.brirolio.misclib.FileToZip;
import com.brirolio.misclib.Misc;
import com.brirolio.misclib.ParamRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GPXTest {
    /**
     * Comment prefixes read back below: ## before base64 JSON gives an extended point, and #$
     * gives a Gironde SAV point.
     */
    static final String X = "##" + b64("{\"photo\":\"x1.jpg\",\"photo2\":\"doc.pdf\",\"sound\":\"s.mp3\",\"filters\":\"Saison#ete#\"}");
    static final String SAV = "#$" + b64("{\"type\":0,\"photo\":\"sav.jpg\"}");
    /**
     * Six waypoints and one track of two segments, with three and two points; the first two track
     * points carry Z and +02:00 offsets, and the third has no time.
     */
    static final String HANDMADE = "<?xml version=\"1.0\"?>\n<gpx version=\"1.1\" creator=\"hand\">\n"
            + "<metadata><name>Boucle</name><desc>Autour du lac</desc></metadata>\n"
            + "<wpt lat=\"44.0005\" lon=\"-0.5005\"><ele>101</ele><name>Eglise</name><cmt>" + X + "</cmt><desc>Vieille</desc>"
            + "<link href=\"https://example.org\"><text>site</text></link><extensions><picto>mk1.png</picto><typeinfo>6</typeinfo></extensions></wpt>\n"
            + "<wpt lat=\"44.001\" lon=\"-0.501\"><name>Borne</name><cmt>" + SAV + "</cmt></wpt>\n"
            + "<wpt lat=\"44.002\" lon=\"-0.502\"><name>Banc</name><cmt>#${Seine}" + b64("{\"TYPE\":\"Banc\"}") + "</cmt></wpt>\n"
            + "<wpt lat=\"44.003\" lon=\"-0.503\"><name>Four</name><cmt>#${Patrimoine}" + b64("{\"NOM\":\"Four\"}") + "</cmt></wpt>\n"
            + "<wpt lat=\"44.004\" lon=\"-0.504\"><name>Vue</name><cmt>#*" + b64("p1.jpg") + "</cmt></wpt>\n"
            + "<wpt lat=\"44.005\" lon=\"-0.505\"><name>Ancien</name><cmt>" + b64("\u00ff\u00d8old") + "</cmt></wpt>\n"
            + "<trk><name>T</name><trkseg>\n"
            + "<trkpt lat=\"44.0\" lon=\"-0.5\"><ele>100</ele><time>2024-05-01T08:00:00Z</time></trkpt>\n"
            + "<trkpt lat=\"44.001\" lon=\"-0.5\"><ele>110</ele><time>2024-05-01T08:01:00+02:00</time></trkpt>\n"
            + "<trkpt lat=\"44.002\" lon=\"-0.5\"><ele>105</ele></trkpt>\n"
            + "</trkseg><trkseg>\n"
            + "<trkpt lat=\"44.01\" lon=\"-0.5\"><ele>50</ele></trkpt><trkpt lat=\"44.01\" lon=\"-0.499\"><ele>60</ele></trkpt>\n"
            + "</trkseg></trk></gpx>\n";

    static GPX load(String name, String text) {
        // A null context is enough for parsing; filename is set before GPXload.
        GPX gpx = new GPX(null);
        gpx.filename = name;
        gpx.datagpx = text;
        gpx.GPXload(null);
        return gpx;
    }

    static Activity activity() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives the save and zip tests, which open a progress dialog, an activity.
        Misc.activity = a;
        return a;
    }

    static File write(String name, String text) {
        File f = Misc.givefile(name);
        // Removes any earlier file of that name before writing.
        f.delete();
        Misc.ecrirefichierexterne(f, text);
        return f;
    }

    static void waitfor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls for up to ten seconds, running the main looper between checks so posted results
        // arrive, then asserts once more.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    @Test
    public void loadsHandMadeGpx() {
        GPX gpx = load("walk.gpx", HANDMADE);
        assertEquals("Autour du lac", gpx.desc);
        assertEquals(1, gpx.trk.length);
        assertEquals(2, gpx.trk[0].seg.length);
        GPX.Segment s = gpx.trk[0].seg[0];
        assertEquals(3, s.wpt.length);
        // 0.002° of latitude is about 222.4 m. Only ascents count, so 100 up to 110 and then down
        // to 105 gives a climb of 10.
        assertEquals(222.4, s.distancetotale, 0.5);
        assertEquals(10, s.deniveleetotale, 1e-9);
        assertEquals(1714550400000L, s.wpt[0].timestamp);
        // 08:01 at +02:00 is 06:01 UTC, which is two hours less one minute after the first point.
        assertEquals(1714550400000L - 3600000 * 2 + 60000, s.wpt[1].timestamp);
        // 0.001° of longitude at 44.01° is about 80 m.
        assertEquals(80.1, gpx.trk[0].seg[1].distancetotale, 0.5);
        assertTrue(gpx.hastrack());
        assertEquals(s.wpt[0], gpx.getdepart());
        // a file without settings gets the default ones
        assertEquals(-1, gpx.pref.modecarte);
        assertFalse(gpx.hasfilters());

        assertEquals(6, gpx.poi.length);
        Waypoint e = gpx.poi[0];
        assertEquals("Eglise", e.name);
        assertEquals("https://example.org", e.link);
        assertEquals("mk1.png", e.picto);
        assertEquals(6, e.typeinfo);
        assertEquals("s.mp3", new PointX(e.givejson()).sound);
        // #${Seine} and #${Patrimoine} name their forms before the base64 part.
        assertEquals("Gironde", gpx.poi[1].jsonsavtype());
        assertEquals("Banc", new PointSAVseine(gpx.poi[2].givejson()).TYPE);
        assertEquals("Four", new PointSAVpatrimoine(gpx.poi[3].givejson()).NOM);
        // #* carries a base64 photo name, while a comment with no known prefix gives no JSON.
        assertEquals("p1.jpg", gpx.poi[4].hasphotoname(0));
        assertNull(gpx.poi[5].givejson());

        Location here = new Location("gps");
        here.setLatitude(44.00402);
        here.setLongitude(-0.50402);
        // The position is under 3 m from Vue (0.00002° each way), well within 20 m; at 44.1 it is
        // about 11 km from every point.
        assertEquals(gpx.poi[4], gpx.nearpoint(here, 20));
        here.setLatitude(44.1);
        assertNull(gpx.nearpoint(here, 20));

        // not GPX at all: nothing loaded, defaults kept
        GPX bad = load("bad.gpx", "no xml");
        assertNull(bad.trk);
        assertNull(bad.getdepart());
    }

    @Test
    public void reduce() {
        GPX gpx = new GPX(null);
        // Six points run north, then east; the second is 1 m from the first and stays only because
        // it is named.
        double[][] pts = {{44, -0.5}, {44.00001, -0.5}, {44.001, -0.5}, {44.002, -0.5}, {44.002, -0.499}, {44.002, -0.4989}};
        for (double[] p : pts) {
            Waypoint w = new Waypoint(null);
            w.latitude = p[0];
            w.longitude = p[1];
            gpx.ajoutwaypoint(w);
        }
        Waypoint[] before = gpx.trk[0].seg[0].wpt;
        before[1].name = "kept because named";
        gpx.GPXreduce();
        // 44.001 is on the line, 44.002/-0.499 is 8 m from the last point: both go; the corner stays
        Waypoint[] after = gpx.trk[0].seg[0].wpt;
        // Points 0, 1, 3 and 5 remain.
        assertEquals(4, after.length);
        // on a straight line, a point that changes the elevation profile stays
        GPX hill = load("walk.gpx", HANDMADE);
        hill.GPXreduce();
        assertEquals(3, hill.trk[0].seg[0].wpt.length);
        assertEquals(before[0], after[0]);
        assertEquals(before[1], after[1]);
        assertEquals(before[3], after[2]);
        assertEquals(before[5], after[3]);
        // After thinning, the distance is the two straight legs: 222.4 m north plus the leg east.
        assertEquals(gpx.trk[0].seg[0].distancetotale, 222.4 + 88.8, 1);
    }

    @Test
    public void saveLoadRoundTrip() throws Exception {
        activity();
        final GPX gpx = load("walk.gpx", HANDMADE);
        gpx.filename = "saved.gpx";
        // The < and & test escaping on write and read.
        gpx.desc = "Nouvelle <desc> & co";
        gpx.pref.nblevels = 5;
        gpx.pref.modecarte = 3;
        gpx.pref.visuelfond = "fond.jpg";
        gpx.pref.navcolor = "#FF112233";
        gpx.pref.brand = "Marque";
        gpx.pref.parcours = new Parcours();
        gpx.pref.parcours.code = "AB1";
        gpx.pref.parcours.desc = "#Marque#Belle";
        gpx.pref.parcours.desclong = "D30";
        Filtre f = new Filtre();
        f.title = "Saison";
        f.items.add("ete");
        gpx.pref.filtres.add(f);
        Misc.givefile("saved.gpx").delete();
        gpx.GPXaltitudes();
        // The file is written in the background; waiting for the closing tag keeps a partly
        // written file from being parsed.
        waitfor(() -> Misc.givefile("saved.gpx").exists() && Misc.lirefichierexterne(Misc.givefile("saved.gpx")).endsWith("</gpx>\n"));

        GPX back = load("saved.gpx", Misc.lirefichierexterne(Misc.givefile("saved.gpx")));
        // The regenerated text must match, so the round trip neither loses nor adds anything.
        assertEquals(gpx.gpxtext(), back.gpxtext());
        assertEquals("Nouvelle <desc> & co", back.desc);
        assertEquals(3, back.pref.modecarte);
        // getdesc drops the #Marque# brand prefix from the stored desc.
        assertEquals("Belle", back.pref.parcours.getdesc());
        assertTrue(back.hasfilters());
        assertEquals("Saison", back.pref.filtres.get(0).title);
        // The reloaded items begin with item0, ahead of ete.
        assertEquals(java.util.Arrays.asList("item0", "ete"), back.pref.filtres.get(0).items);
        assertEquals(2, back.trk[0].seg.length);
        assertEquals(gpx.trk[0].seg[0].distancetotale, back.trk[0].seg[0].distancetotale, 1e-6);
        assertEquals(gpx.poi.length, back.poi.length);
        assertEquals(X, back.poi[0].cmt);
        assertEquals("mk1.png", back.poi[0].picto);
    }

    @Test
    public void prepareZip() throws Exception {
        activity();
        GPX gpx = load("walk.gpx", HANDMADE);
        gpx.pref.visuelfond = "fond.jpg";
        gpx.pref.logo = "logo.png";
        // These are the media named by the points and preferences, placed where GPXprepare finds
        // them, some under images/ and some at the root. Nothing names extra.txt or big.mp4.
        for (String n : new String[] {"images/fond.jpg", "logo.png", "images/x1.jpg", "doc.pdf", "images/s.mp3",
                "mk1.png", "images/p1.jpg", "images/sav.jpg", "extra.txt", "big.mp4"})
            write(n, n);
        ArrayList<FileToZip> files = new ArrayList<>(Collections.singletonList(new FileToZip(Misc.givefile("extra.txt"), null)));
        // The files list is added to walk.zip, and rese goes to walk.zipx alone.
        ArrayList<FileToZip> rese = new ArrayList<>(Collections.singletonList(new FileToZip(Misc.givefile("big.mp4"), null)));
        Misc.openprogressdialog("Working...");
        final boolean[] done = {false};
        gpx.setwithsav(false);
        gpx.pref.modecarte = -1;
        // The zip's name is returned at once; the work finishes in the background and then calls
        // the ParamRunnable.
        assertEquals("walk.zip", gpx.GPXprepare(new Tuiles(null), files, rese, new ParamRunnable(null) {
            public void run() {
                done[0] = true;
            }
        }));
        waitfor(() -> done[0]);
        // With SAV off and modecarte -1, the zip holds neither sav.jpg nor any tiles.
        assertEquals(entries("walk.zip"), java.util.Arrays.asList("doc.pdf", "extra.txt", "images/fond.jpg", "images/p1.jpg",
                "images/s.mp3", "images/x1.jpg", "logo.png", "mk1.png", "walk.gpx"));
        assertEquals(entries("walk.zipx"), Collections.singletonList("big.mp4"));
        Dialog d = ShadowDialog.getLatestDialog();
        // By then the progress dialog opened above must be closed.
        assertTrue(d == null || !d.isShowing());
        // The walk.gpx written for the zip matches gpxtext.
        assertEquals(gpx.gpxtext(), Misc.lirefichierexterne(Misc.givefile("walk.gpx")));

        // with the survey points' media
        done[0] = false;
        // With SAV on, the #$ point's sav.jpg joins the zip.
        gpx.setwithsav(true);
        gpx.GPXprepare(new Tuiles(null), new ArrayList<>(), null, new ParamRunnable(null) {
            public void run() {
                done[0] = true;
            }
        });
        waitfor(() -> done[0]);
        assertTrue(entries("walk.zip").contains("images/sav.jpg"));
        // A missing name or an empty one gives null.
        assertNull(gpx.GPXfindfile("absent.jpg"));
        assertNull(gpx.GPXfindfile(""));
    }

    static List<String> entries(String zip) throws Exception {
        List<String> l = new ArrayList<>();
        try (ZipFile z = new ZipFile(Misc.givefile(zip))) {
            z.stream().forEach(e -> l.add(e.getName()));
        }
        // Sorting makes the comparison independent of zip order.
        Collections.sort(l);
        return l;
    }
}
