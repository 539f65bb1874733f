package com.brirolio.gpx;

import android.Manifest;
import android.app.Application;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Starts MainActivity as a user would, with an account and the example walk stored beforehand. */
public class Start {
    static ActivityController<MainActivity> controller;

    /** Stores the account (comment: flags extended, SAV, game at positions 1 to 3). */
    static void account(String prop, String dir, String comment) {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Acode", "marie").putString("Aprop", prop)
                .putString("Adir", dir).putString("Acomment", comment).putString("Adate", "").commit();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    /** A file of the app's storage, its folder made. */
    static File file(String name) {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        f.getParentFile().mkdirs();
        return f;
    }

    /** Copies a test resource into the app's files. */
    static File copy(String resource, String name) throws Exception {
        File f = file(name);
        try (InputStream in = Start.class.getResourceAsStream("/" + resource)) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return f;
    }

    static MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** The README's example: an admin account, the example walk as the last GPX, the map on it. */
    static MainActivity withexample() throws Exception {
        return withexample("Adel", "adel", "0111");
    }

    static MainActivity withexample(String prop, String dir, String comment) throws Exception {
        // as in a new process: the stored preferences hold no background trace
        Pref.gpxbackground = null;
        account(prop, dir, comment);
        copy("example.gpx", "example.gpx");
        Files.writeString(file("@pref.txt").toPath(),
                "{\"Destroy\":false,\"Walk\":{\"ZoomOn\":true,\"FollowGPS\":true},\"Map\":{\"Latitude\":44.842,"
                        + "\"Longitude\":-0.575,\"Zoom\":14,\"Mode\":3},\"Edit\":{\"GPXname\":\"example.gpx\",\"Status\":0,"
                        + "\"UseSDcard\":false}}");
        return start();
    }

    /** Clicks the entry of the main screen that shows this label. */
    static void entry(MainActivity a, String label) {
        ViewGroup entries = a.findViewById(R.id.entries);
        for (int i = 0; i < entries.getChildCount(); i++)
            if (((Button) entries.getChildAt(i)).getText().toString().equals(label)) {
                entries.getChildAt(i).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no entry " + label);
    }

    /** Runs the main looper until the condition holds (workers post their results to it). */
    static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        if (!done.getAsBoolean()) throw new AssertionError("timeout");
    }

    /** The message of the alert on screen, after the pending work has run. */
    static String alert() throws InterruptedException {
        until(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return Shadows.shadowOf(d).getMessage().toString();
    }

    /** Answers the alert on screen with one of its buttons (AlertDialog.BUTTON_POSITIVE ...). */
    static void answer(int button) {
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The row i of the popup on screen: a button, or a list row [icon, text, second icon]. */
    static android.view.View popuprow(int i) {
        ViewGroup content = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(i);
    }

    /** A tap on the map where this position is (the map is centred on it first). */
    static void tap(MainActivity a, double lat, double lng) {
        tap(a, lat, lng, 17);
    }

    static void tap(MainActivity a, double lat, double lng, int zoom) {
        com.brirolio.maplib.Carte.gotopoint(lat, lng, zoom, 0, 0);
        android.view.View map = ((ViewGroup) a.findViewById(R.id.map)).getChildAt(0);
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
