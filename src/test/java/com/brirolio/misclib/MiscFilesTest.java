/*
 * Checks the Misc file helpers and Pref storage under the app's files folder. The preference file
 * is rewritten whole and passed over when it is not JSON. givefile resolves relative names and
 * refuses ones that leave the folder. Text, binary and JSON reads give null for absent or
 * unsuitable files. Dates round-trip through text, and zip and unzip carry files out of a folder
 * and back.
 */
package com.brirolio.misclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brirolio.gpx.Pref;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiscFilesTest {
    @Before
    public void setUp() {
        Misc.activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void prefsWithoutTheTextFileAreWrittenOnceAndTextThatIsNotJsonIsPassedOver() {
        Pref.initjsonpref();
        Pref.latitude = 44.84;
        // No walk: no GPXname key.
        Pref.gpxname = null;
        Pref.savejsonpref();
        // A second save must replace the file rather than append another JSON text.
        Pref.savejsonpref();
        String text = Misc.lirefichierexterne(Misc.givefile("@pref.txt"));
        // Deleted then written once: one JSON text and the writer's single line break.
        assertTrue(text, text.startsWith("{") && text.endsWith("}\n") && text.indexOf('{', 1) > 0
                && text.lastIndexOf("44.84") == text.indexOf("44.84") && !text.contains("GPXname"));
        // Text that is not JSON leaves the values alone.
        Misc.givefile("@pref.txt").delete();
        Misc.ecrirefichierexterne(Misc.givefile("@pref.txt"), "{pas du json");
        Pref.latitude = 1;
        Pref.loadjsonpref();
        assertEquals(1, Pref.latitude, 0);
    }

    @Test
    public void textFilesNamesAndJson() {
        File f = Misc.givefile("images/notes.txt");
        // Asking for a name in a subfolder makes that folder exist.
        assertTrue(f.getParentFile().isDirectory());
        assertEquals(Misc.givedir("/images"), f.getParentFile());
        // Relative names resolve under getFilesDir().
        assertEquals(new File(Misc.activity.getFilesDir(), "images/notes.txt"), f);
        Misc.ecrirefichierexterne(f, "a");
        Misc.ecrirefichierexterne(f, "b");
        // Each write appends its text plus a line break, so two writes read back as "a\nb\n".
        assertEquals("a\nb\n", Misc.lirefichierexterne(f));
        Misc.ecrirefichierbinaire("#temp.txt", "true".getBytes(StandardCharsets.UTF_8));
        assertTrue(Misc.lirefichierexterne(Misc.givefile("#temp.txt")).contentEquals("true"));
        // null, empty, names that climb out with "..", and absolute paths all give null.
        for (String bad : new String[] {null, "", "../x.txt", "images/../../x", "/etc/x"})
            assertNull(bad, Misc.givefile(bad));
        assertNull(Misc.lirefichierexterne(Misc.givefile("absent.txt")));
        // "true" is not a JSON array, so lirejsontab gives null.
        assertNull(Misc.lirejsontab("#temp.txt"));
        Misc.ecrirefichierbinaire("#temp.txt", "[{\"Prop\":\"p1\",\"Name\":\"n1\"}]".getBytes(StandardCharsets.UTF_8));
        assertEquals("n1", Misc.lirejsontab("#temp.txt").optJSONObject(0).optString("Name"));
        assertNull(Misc.lirejsontab("absent.txt"));
        // openjson wants an object, so an array text gives null.
        assertNull(Misc.openjson("[1]"));
        assertNull(Misc.loadbitmap(null));
        assertNull(Misc.loadbitmap(Misc.givefile("absent.jpg")));
        // copyfile must create the missing deep/er folders under the external files folder.
        File out = new File(Misc.activity.getExternalFilesDir(null), "deep/er/copy.txt");
        Misc.copyfile(f, out);
        assertEquals("a\nb\n", Misc.lirefichierexterne(out));
    }

    @Test
    public void datesAndTextRules() {
        // 1700000000000 ms has no millisecond part, so format 1 must round-trip it to an equal
        // Date.
        Date d = new Date(1700000000000L);
        String s = Misc.datetostr(d, 1);
        assertEquals(d, Misc.strtodate(s, 1));
        // Format 0 has the shape yyyy-MM-dd_HH:mm:ss.
        assertTrue(Misc.datetostr(d, 0), Misc.datetostr(d, 0).matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d:\\d\\d:\\d\\d"));
        assertNull(Misc.datetostr(null, 1));
        assertNull(Misc.strtodate(null, 1));
        assertNull(Misc.strtodate("", 1));
        assertNull(Misc.strtodate("hier", 1));
        assertTrue(Misc.isinteger("12") && Misc.isinteger("-3"));
        assertTrue(!Misc.isinteger("") && !Misc.isinteger("1.5") && !Misc.isinteger("x") && !Misc.isinteger(null));
        // Accents are stripped while case, spaces, apostrophe and extension stay.
        assertEquals("Eleve a l'ecole.gpx", Misc.removeaccents("Élève à l'école.gpx"));
    }

    @Test
    public void zipThenUnzipBackIntoTheFolders() throws Exception {
        Misc.ecrirefichierbinaire("tilesosm/tileo12#1#2.png", new byte[] {1, 2, 3});
        Misc.ecrirefichierbinaire("tilesosm/tileo13#2#4.png", new byte[] {4, 5});
        Misc.ecrirefichierbinaire("images/a.jpg", new byte[] {6});
        List<FileToZip> files = new ArrayList<>();
        files.add(new FileToZip(Misc.givefile("tilesosm/tileo12#1#2.png"), null));
        files.add(new FileToZip(Misc.givefile("tilesosm/tileo13#2#4.png"), null));
        // The absent file is passed over without failing the zip, so the archive holds 3 entries.
        files.add(new FileToZip(Misc.givefile("tilesosm/absent.png"), null));
        // A second argument names the entry inside the archive; null keeps the path from the root,
        // such as tilesosm/tileo12#1#2.png.
        files.add(new FileToZip(Misc.givefile("images/a.jpg"), "media/a.jpg"));
        assertTrue(Misc.zip(files, "/", "osm12#1#2.zip"));
        try (ZipFile z = new ZipFile(Misc.givefile("osm12#1#2.zip"))) {
            assertEquals(3, z.size());
            assertTrue(z.getEntry("tilesosm/tileo12#1#2.png") != null && z.getEntry("media/a.jpg") != null);
        }
        Misc.givefile("tilesosm/tileo12#1#2.png").delete();
        Misc.givefile("tilesosm/tileo13#2#4.png").delete();
        final boolean[] ended = {false};
        // Unzipping into tilesosm/ places each entry there by its file name, so media/a.jpg comes
        // back as tilesosm/a.jpg, and the runnable runs at the end.
        assertTrue(Misc.unzip(Misc.givefile("osm12#1#2.zip"), "tilesosm/", () -> ended[0] = true));
        assertTrue(ended[0]);
        assertEquals(3, Misc.lirefichierbinaire(Misc.givefile("tilesosm/tileo12#1#2.png")).length);
        assertEquals(2, Misc.lirefichierbinaire(Misc.givefile("tilesosm/tileo13#2#4.png")).length);
        assertEquals(1, Misc.lirefichierbinaire(Misc.givefile("tilesosm/a.jpg")).length);
    }
}
