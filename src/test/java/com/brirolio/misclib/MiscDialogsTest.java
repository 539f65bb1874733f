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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.webkit.WebView;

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
    private final List<Object> ran = new ArrayList<>();

    @Before
    public void setUp() {
        Misc.activity = Robolectric.buildActivity(Activity.class).setup().get();
        Popup.activity = Misc.activity;
    }

    private ParamRunnable record(Object payload) {
        return new ParamRunnable(payload) {
            public void run() {
                ran.add(param);
            }
        };
    }

    private static <T extends View> List<T> find(View v, Class<T> cls, List<T> out) {
        if (cls.isInstance(v)) out.add(cls.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), cls, out);
        return out;
    }

    private static <T extends View> List<T> find(Dialog d, Class<T> cls) {
        return find(d.getWindow().getDecorView(), cls, new ArrayList<>());
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void progressDialogAndDatePicker() throws Exception {
        Misc.closeprogressdialog();
        Misc.openprogressdialog("En cours...");
        Dialog first = ShadowDialog.getLatestDialog();
        Misc.openprogressdialog("Working...");
        assertSame(first, ShadowDialog.getLatestDialog());
        Misc.msgprogressdialog("Creating zip file...");
        assertTrue(first.isShowing());
        Thread t = new Thread(Misc::closeprogressdialog);
        t.start();
        t.join();
        ShadowLooper.idleMainLooper();
        assertFalse(first.isShowing());

        TextView date = new TextView(Misc.activity);
        Misc.datepicker(date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 2, 5);
        click(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2024-03-05", date.getText().toString());
    }

    @Test
    public void alertCallbacksLabelsAndInput() {
        Alert.alertesimple("Attention", "Fichier absent");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        Alert.initboutons("Tout", "Zip seul", null);
        Alert.alerte("", "Envoyer ?", 2, record("payload"), record("no"));
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Zip seul", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[payload]", ran.toString());
        // The labels were for that alert only.
        Alert.alerte("", "Supprimer ?", 2, record("yes"), record("no"));
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Annuler", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(d, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[payload, no]", ran.toString());

        Alert.initboutons(null, null, "Colors");
        Alert.alertesaisie("", "Text color :", 3, "#FF000000", "", record(null), record("cancel"), record("third"));
        d = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(d).getView();
        assertEquals("#FF000000", input.getText().toString());
        input.setText("#FF00FF00");
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("#FF00FF00", ran.get(2));
        Alert.initboutons(null, null, "Colors");
        Alert.alertesaisie("", "Text color :", 3, "#FF000000", "", record(null), record("cancel"), record("third"));
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Colors", d.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        click(d, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("third", ran.get(3));
    }

    @Test
    public void popupModesChooseAnItem() {
        final Popup p1 = new Popup();
        p1.init(1, () -> ran.add(p1.itemchoisi), true, 0, R.drawable.dialog_bg, 0);
        p1.titre("Avis");
        p1.ajoutbouton(R.drawable.btn_ajouter, R.string.choose_4, 4);
        p1.ajoutbouton(R.drawable.btn_snapshot, R.string.choose_5, 5);
        p1.execute();
        Dialog d = ShadowDialog.getLatestDialog();
        List<Button> buttons = find(d, Button.class);
        assertEquals(d.getContext().getString(R.string.choose_5), buttons.get(1).getText().toString());
        buttons.get(1).performClick();
        assertEquals("[5]", ran.toString());
        assertFalse(d.isShowing());

        Liste a = new Liste();
        a.text = "CODE1";
        a.text2 = "Fichier: a.gpx\nD30";
        a.coul = -1;
        a.nameimg = "absent.png";
        Fichier b = new Fichier();
        b.text = "b.zip";
        b.coul = Color.LTGRAY;
        b.nameimg2 = "absent.png";
        b.call = record(null);
        final Popup p2 = new Popup(Misc.activity);
        p2.liste = new Liste[] {a, b};
        p2.init(2, () -> ran.add(p2.itemchoisi), true, 0, R.drawable.dialog_bg, 0);
        p2.execute();
        d = ShadowDialog.getLatestDialog();
        List<TextView> texts = find(d, TextView.class);
        TextView t = texts.stream().filter(x -> x.getText().toString().startsWith("b.zip")).findFirst().get();
        ViewGroup row = (ViewGroup) t.getParent();
        assertEquals(Color.LTGRAY, ((ColorDrawable) row.getBackground()).getColor());
        assertNull(((ImageView) row.getChildAt(0)).getDrawable());
        row.getChildAt(2).performClick();
        assertSame(b, ran.get(1));
        assertTrue(d.isShowing());
        row.performClick();
        assertEquals(1, ran.get(2));
        assertFalse(d.isShowing());
        assertTrue(texts.stream().anyMatch(x -> x.getText().toString().equals("CODE1\nFichier: a.gpx\nD30")));

        final Popup p5 = new Popup(Misc.activity);
        p5.init(5, () -> ran.add(p5.itemchoisi), false, 0xFF123456, R.drawable.dialog_bg, 0);
        p5.execute();
        GridLayout grid = find(ShadowDialog.getLatestDialog(), GridLayout.class).get(0);
        grid.getChildAt(0).performClick();
        grid.getChildAt(4).performClick();
        assertEquals(0xFF123456, ran.get(3));
        assertEquals(Color.RED, ran.get(4));
    }

    @Test
    public void speechAndWebPage() {
        Misc.lanceTTS(null);
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        Misc.lanceTTS("Bonjour");
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertNull(tts.getLastSpokenText());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Bonjour", tts.getLastSpokenText());
        Misc.lanceTTS("Encore");
        assertEquals("Encore", tts.getLastSpokenText());
        Misc.stopTTS();
        assertTrue(tts.isStopped());
        WebView web = new WebView(Misc.activity);
        MiscWebView.init(web, "https://example.org/walk", true);
        assertEquals("https://example.org/walk", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void chooseFileListsImagesFromImagesAndOtherFilesFromTheRoot() {
        for (String n : new String[] {"mk01.png", "mkb.jpg", "walk.gpx", "#walk.gpx", "images/mk02.png", "images/old.gpx"})
            Misc.ecrirefichierbinaire(n, new byte[] {1});
        ChooseFile.init("mk*.png", "image/png", "choose_11", "choose_11");
        ChooseFile.run(() -> ran.add(ChooseFile.getresult()), null, null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, d.getListView().getAdapter().getCount());
        shadowOf(d).clickOnItem(0);
        assertEquals("[mk02.png]", ran.toString());

        ChooseFile.init(".GPX", "*/*", "choose_1", "choose_1");
        ChooseFile.run(() -> ran.add(ChooseFile.getresult()), null, null);
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, d.getListView().getAdapter().getCount());
        assertEquals("walk.gpx", d.getListView().getAdapter().getItem(0));
        click(d, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", ChooseFile.getresult());
        assertEquals(1, ran.size());
    }
}
