/*
 * Drives the Misc, Alert, Popup and ChooseFile dialogs. The progress dialog is reused and can be
 * closed from another thread. The date picker writes an ISO date, and an alert's third button runs
 * a callback that opens a colour grid. A list row's second icon does nothing without an image,
 * speech waits for the engine to start, and the file chooser filters by pattern and folder. List
 * callbacks record into ran, and clicks drain the main looper so posted work runs before each
 * check.
 */
package com.brirolio.misclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolio.gpx.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MiscDialogsTest {
    /**
     * Collects what each callback saw, the chosen item or the chooser result; JUnit builds a new
     * instance for each test, so each starts empty.
     */
    private final List<Object> ran = new ArrayList<>();

    @Before
    public void setUp() {
        Misc.activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Popup keeps its own static activity, so it is pointed at the same one.
        Popup.activity = Misc.activity;
    }

    /**
     * Depth-first walk that adds the root and every descendant of the given class, in tree order.
     */
    private static <T extends View> List<T> find(View v, Class<T> cls, List<T> out) {
        if (cls.isInstance(v)) out.add(cls.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), cls, out);
        return out;
    }

    private static <T extends View> List<T> find(Dialog d, Class<T> cls) {
        // Searches the dialog's whole window, title and buttons included.
        return find(d.getWindow().getDecorView(), cls, new ArrayList<>());
    }

    /**
     * A click can post the dismissal and callbacks to the main looper; idling runs them before the
     * test checks.
     */
    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void progressDialogAndDatePicker() throws Exception {
        // Closing first makes sure no dialog left by an earlier test is the one reused below.
        Misc.closeprogressdialog();
        Misc.openprogressdialog("En cours...");
        Dialog first = ShadowDialog.getLatestDialog();
        Misc.openprogressdialog("Working...");
        // A second open while one is showing reuses the same dialog instead of stacking a new one.
        assertSame(first, ShadowDialog.getLatestDialog());
        Misc.msgprogressdialog("Creating zip file...");
        assertTrue(first.isShowing());
        // Closing from a non-UI thread must still work, with the close done once the main looper
        // is idled below.
        Thread t = new Thread(Misc::closeprogressdialog);
        t.start();
        t.join();
        ShadowLooper.idleMainLooper();
        assertFalse(first.isShowing());

        TextView date = new TextView(Misc.activity);
        Misc.datepicker(date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so month 2 is March and the text reads
        // 2024-03-05.
        picker.updateDate(2024, 2, 5);
        click(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2024-03-05", date.getText().toString());
    }

    @Test
    public void alertThirdButtonOpensTheColourGrid() {
        final Popup colours = new Popup(Misc.activity);
        // Sets the neutral button's text to "Colors"; the other two are given null.
        Alert.initboutons(null, null, "Colors");
        Alert.alertesaisie("", "Text color :", 3, "#FF000000", "", null, null, new ParamRunnable(null) {
            public void run() {
                // The callback opens the colour Popup with 0xFF123456 as its starting colour and
                // records the chosen item.
                colours.init(5, () -> ran.add(colours.itemchoisi), false, 0xFF123456, R.drawable.dialog_bg, 0);
                colours.execute();
            }
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Colors", d.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        click(d, DialogInterface.BUTTON_NEUTRAL);
        // the initial colour comes first
        GridLayout grid = find(ShadowDialog.getLatestDialog(), GridLayout.class).get(0);
        assertEquals(0xFF123456, ((ColorDrawable) grid.getChildAt(0).getBackground()).getColor());
        // The fifth cell is expected to hold red, and its click hands that colour to the callback
        // through itemchoisi.
        grid.getChildAt(4).performClick();
        assertEquals(Color.RED, ran.get(0));
    }

    @Test
    public void listRowWithoutIconOrCallIgnoresItsSecondIcon() {
        Fichier b = new Fichier();
        b.text = "b.zip";
        b.nameimg2 = "absent.png";
        final Popup p2 = new Popup(Misc.activity);
        // The row has text and a second image name but no first icon and no call.
        p2.liste = new Liste[] {b};
        p2.init(2, () -> ran.add(p2.itemchoisi), true, 0, R.drawable.dialog_bg, 0);
        p2.execute();
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = find(d, TextView.class).stream().filter(x -> x.getText().toString().equals("b.zip")).findFirst().get();
        ViewGroup row = (ViewGroup) t.getParent();
        // Child 2 of the row holds the second icon; the absent image file leaves it without a
        // drawable.
        assertNull(((ImageView) row.getChildAt(2)).getDrawable());
        row.getChildAt(2).performClick();
        // Clicking it neither closes the popup nor runs the callback.
        assertTrue(d.isShowing() && ran.isEmpty());
    }

    @Test
    public void speechWaitsForTheEngineAndStops() {
        // A null text creates no engine at all.
        Misc.lanceTTS(null);
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        Misc.lanceTTS("Bonjour");
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Text given before onInit is held back, then spoken once the engine reports SUCCESS.
        assertNull(tts.getLastSpokenText());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Bonjour", tts.getLastSpokenText());
        // Once the engine has started, new text is spoken at once on the same instance.
        Misc.lanceTTS("Encore");
        assertEquals("Encore", tts.getLastSpokenText());
        Misc.stopTTS();
        assertTrue(tts.isStopped());
    }

    @Test
    public void chooseFileListsImagesFromImagesAndOtherFilesFromTheRoot() {
        // One-byte files at the root and in images/ let the chooser's folder rules be checked.
        for (String n : new String[] {"mk01.png", "mkb.jpg", "walk.gpx", "#walk.gpx", "images/mk02.png", "images/old.gpx"})
            Misc.ecrirefichierbinaire(n, new byte[] {1});
        // With mk*.png and an image type, only mk02.png in images/ is listed; mk01.png at the root
        // and mkb.jpg are left out.
        ChooseFile.init("mk*.png", "image/png", "choose_11", "choose_11");
        ChooseFile.run(() -> ran.add(ChooseFile.getresult()), null, null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, d.getListView().getAdapter().getCount());
        shadowOf(d).clickOnItem(0);
        assertEquals("[mk02.png]", ran.toString());

        // ".GPX" matches walk.gpx despite the case, and only that one name is listed: #walk.gpx
        // and images/old.gpx are left out.
        ChooseFile.init(".GPX", "*/*", "choose_1", "choose_1");
        ChooseFile.run(() -> ran.add(ChooseFile.getresult()), null, null);
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, d.getListView().getAdapter().getCount());
        assertEquals("walk.gpx", d.getListView().getAdapter().getItem(0));
        // Cancelling sets the result to "" without running the callback, so ran keeps its one
        // entry.
        click(d, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", ChooseFile.getresult());
        assertEquals(1, ran.size());
    }
}
