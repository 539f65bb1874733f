/*
 * Drives MainActivity through the filter editor, the POI form and the save dialog, then reloads
 * the written GPX to check what was stored. The first test writes a game file and its media
 * beforehand, so saving under a new name must carry them along. The second opens the three SAV
 * forms on track points of the example walk, saves over example.gpx and reads their values back.
 * The helpers tap and check MainActivity.status, or parse a saved file with GPX.GPXload.
 */
package com.brirolio.gpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirolio.maplib.GPX;
import com.brirolio.maplib.PointSAV;
import com.brirolio.maplib.PointSAVpatrimoine;
import com.brirolio.maplib.PointSAVseine;
import com.brirolio.maplib.PointX;
import com.brirolio.maplib.Waypoint;
import com.brirolio.misclib.Misc;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Saving a walk, adding and editing POIs, the SAV forms, filters and the game of a walk, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PoiTest {
    @Test
    public void filtersAndPoiWithGameLabelAreSavedUnderANewName() throws Exception {
        // The game's labels feed the sequence spinner of the POI form, and its media file must
        // follow the walk when it is saved as tour.
        Files.writeString(Start.file("example.game").toPath(), "{\"labels\":[\"depart\",\"enigme\"],\"media\":[\"clue.jpg\"],\"phone\":true}");
        Files.writeString(Start.file("example/clue.jpg").toPath(), "jpg");
        // Following Start.account, the flags 0101 turn on the extended and game features and leave
        // SAV off.
        MainActivity a = Start.withexample("Adel", "adel", "0101");
        Start.entry(a, "Filtres");
        a.findViewById(R.id.addfiltre).performClick();
        set(a, R.id.editnom, "Difficulte");
        set(a, R.id.edititem, "Facile");
        a.findViewById(R.id.validitem).performClick();
        a.findViewById(R.id.additem).performClick();
        Spinner items = a.findViewById(R.id.spinnersort);
        assertEquals(2, items.getCount());
        set(a, R.id.edititem, "Dur");
        a.findViewById(R.id.validitem).performClick();
        a.findViewById(R.id.additem).performClick();
        // Deleting the item just added still leaves two entries, and the end of the test checks
        // that the saved filter holds exactly Facile and Dur.
        a.findViewById(R.id.delitem).performClick();
        assertEquals(2, items.getCount());
        // deleting another filter keeps the title typed in this one
        a.findViewById(R.id.addfiltre).performClick();
        ((ViewGroup) a.findViewById(R.id.liste)).getChildAt(1).findViewById(R.id.delfiltre).performClick();
        a.findViewById(R.id.ok).performClick();

        Start.entry(a, "Ajouter POI");
        set(a, R.id.edittitre, "1bad");
        a.findViewById(R.id.radio5).performClick();
        Spinner seq = a.findViewById(R.id.spinnerseq);
        // With the game on, radio5 offers three sequence entries. Index 2, chosen below, is saved
        // as the link enigme, and the point's typeinfo is read back as 9.
        assertEquals(3, seq.getCount());
        a.findViewById(R.id.ok).performClick();
        // The title 1bad is refused with an alert; once the alert is dismissed, the form stays
        // open for a new title.
        assertTrue(Start.alert().startsWith("Nom incorrect"));
        Start.answer(AlertDialog.BUTTON_POSITIVE);
        set(a, R.id.edittitre, "Belvedere");
        seq.setSelection(2);
        // Reaches the first filter row of the form: its child 1 is the items spinner, where index
        // 1 is Dur, stored in the point as Difficulte#Dur#.
        ViewGroup filter = (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.flfiltre)).getChildAt(0)).getChildAt(0);
        ((Spinner) filter.getChildAt(1)).setSelection(1);
        a.findViewById(R.id.ok).performClick();
        // The form closes only once the point has been accepted.
        Start.until(() -> a.findViewById(R.id.edittitre) == null);

        Start.entry(a, "Sauver GPX");
        set(a, R.id.editname, "tour");
        set(a, R.id.editdesc, "Bords de Garonne");
        a.findViewById(R.id.ok).performClick();
        // The save runs off the main thread. Waiting for both the file and the closed dialog means
        // the game file and its media are copied too.
        Start.until(() -> Misc.givefile("tour.gpx").exists() && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Misc.givefile("tour/clue.jpg").exists() && Misc.givefile("tour.game").exists());
        GPX tour = load(a, "tour.gpx");
        Waypoint belvedere = tour.poi[1];
        // The description typed in the save dialog becomes both the walk's desc and the first
        // track's name.
        assertEquals("Belvedere enigme 9 Bords de Garonne", belvedere.name + " " + belvedere.link + " " + belvedere.typeinfo + " " + tour.desc);
        assertEquals("Difficulte#Dur#", new PointX(belvedere.givejson()).filters);
        assertEquals("Difficulte [Facile, Dur]", tour.pref.filtres.get(0).title + " " + tour.pref.filtres.get(0).items);
        assertEquals("Bords de Garonne", tour.trk[0].name);
    }

    @Test
    public void savFormsOnScreen8AreSavedWithTheirValues() throws Exception {
        // The flags 0010 turn on SAV only, so a tap on a track point offers the SAV forms.
        MainActivity a = Start.withexample("Adel", "adel", "0010");
        Waypoint[] wpt = MainActivity.gpx.trk[0].seg[0].wpt;
        sav(a, wpt[1], 1);
        assertEquals("TRA001", ((TextView) a.findViewById(R.id.edittitre)).getText().toString());
        // Choosing index 3 of spinnertypo rewrites the default title from TRA001 to TO001 once the
        // main looper has run the selection callback.
        a.findViewById(R.id.jsonouvrage).performClick();
        ((Spinner) a.findViewById(R.id.spinnertypo)).setSelection(3);
        ShadowLooper.idleMainLooper();
        assertEquals("TO001", ((TextView) a.findViewById(R.id.edittitre)).getText().toString());
        a.findViewById(R.id.jsonrisk).performClick();
        ((Spinner) a.findViewById(R.id.spinnersuivi)).setSelection(2);
        a.findViewById(R.id.ok).performClick();
        // Kinds 2 and 3 open the forms that are read back below as Seine and Patrimoine.
        sav(a, wpt[2], 2);
        set(a, R.id.editcapacite, "12");
        a.findViewById(R.id.ok).performClick();
        sav(a, wpt[3], 3);
        set(a, R.id.editnompat, "Lavoir");
        a.findViewById(R.id.ok).performClick();
        // a point named elsewhere with the prefix and no number is passed over
        wpt[4].name = "TRAVERSEE";
        // Copying wpt[1]'s cmt makes wpt[4] a SAV point too, so only its unnumbered name is under
        // test.
        wpt[4].cmt = wpt[1].cmt;
        sav(a, wpt[5], 1);
        assertEquals("TRA001", ((TextView) a.findViewById(R.id.edittitre)).getText().toString());
        // Cancel leaves wpt[5] unsaved.
        a.findViewById(R.id.cancel).performClick();

        Start.entry(a, "Sauver GPX");
        // With no new name, the save writes over example.gpx, which is reloaded below.
        a.findViewById(R.id.ok).performClick();
        Start.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        wpt = load(a, "example.gpx").trk[0].seg[0].wpt;
        // Kind 1 is read back as a Gironde form that keeps the type and suivi chosen on it above.
        assertEquals("TO001 Gironde 1 Modifié", wpt[1].name + " " + wpt[1].jsonsavtype() + " "
                + new PointSAV(wpt[1].givejson()).type + " " + new PointSAV(wpt[1].givejson()).suivi);
        assertEquals("Seine 12", wpt[2].jsonsavtype() + " " + new PointSAVseine(wpt[2].givejson()).CAPACITE);
        assertEquals("Patrimoine Lavoir", wpt[3].jsonsavtype() + " " + new PointSAVpatrimoine(wpt[3].givejson()).NOM);
    }

    /** Taps a track point: screen 8 asks the kind of SAV form, button 4 + kind opens it. */
    private static void sav(MainActivity a, Waypoint w, int kind) {
        // Status 8 must follow the popup row; the assertion fails early if the tap missed the
        // point or the row opened something else.
        Start.tap(a, w.latitude, w.longitude);
        Start.popuprow(kind).performClick();
        assertEquals(8, MainActivity.status);
    }

    private static GPX load(MainActivity a, String name) {
        // Unlike GPXTest, this helper gives the activity as context and reads datagpx from
        // external storage before parsing.
        GPX gpx = new GPX(a);
        gpx.datagpx = Misc.lirefichierexterne(Misc.givefile(name));
        gpx.GPXload(null);
        return gpx;
    }

    private static void set(MainActivity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
}
