/*
 * Builds the app's shared objects on start, opens the last walk and lays out one button per job in
 * a grid over the map. Helpers and the walk live in static fields that the other classes read, and
 * Pref must be loaded before the map, the walk and the entries are set up, since all three read
 * its values. Each job opens one screen at a time on top of the map, and closing it redraws the
 * walk and the action bar. GPS fixes reach Record only while it records. A map click picks the
 * nearest POI or track point within 30 pixels and opens the POI screen on it.
 */
package com.brirolio.gpx;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import com.brirolio.gamelib.Game;
import com.brirolio.maplib.Carte;
import com.brirolio.maplib.GPX;
import com.brirolio.maplib.Tuiles;
import com.brirolio.maplib.Waypoint;
import com.brirolio.misclib.Alert;
import com.brirolio.misclib.ChooseFile;
import com.brirolio.misclib.Fichier;
import com.brirolio.misclib.Misc;
import com.brirolio.misclib.ParamRunnable;
import com.brirolio.misclib.Photo;
import com.brirolio.misclib.Popup;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

/**
 * The start: creates the app's classes, joins them, shows the map with one entry per job and opens
 * each job's screen on top of the map.
 */
public class MainActivity extends Activity {
    /**
     * Shared statics: opengpx replaces gpx and game on each open, and editpoint stores the current
     * POI screen id in status.
     */
    public static MainActivity activity;
    public static GPX gpx;
    public static Game game;
    public static Popup popup;
    public static Admin admin;
    public static Waypoint currentwpt;
    public static GoogleApiClient mGoogleApiClient;
    public static int status;

    private DivPro divpro;
    private Sort sort;
    private View screen;
    /**
     * Set by the admin's tiles entry; it sends map clicks to the tile tools and switches that
     * entry's label.
     */
    private boolean tilemode;
    /**
     * Fixes are dropped unless Record is recording; with followgps the map recentres on each fix
     * at the current zoom, where campos has already been set by the gotopoint in onCreate.
     */
    private final LocationListener listener = location -> {
        if (!Record.isrecording()) return;
        Record.recordingpoint(location);
        if (Pref.followgps) Carte.gotopoint(location.getLatitude(), location.getLongitude(), (int) Carte.campos.zoom, 0, 0);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_main);
        Misc.activity = this;
        // Screen size and action bar height go into Misc's statics; the height keeps its old value
        // when the theme has no actionBarSize.
        Misc.width = getResources().getDisplayMetrics().widthPixels;
        Misc.height = getResources().getDisplayMetrics().heightPixels;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            Misc.actionbar = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        Popup.activity = this;
        Game.activity = this;
        new Photo(this);
        new Pref(this);
        // Defaults are set first, then the saved values are loaded over them; the map mode,
        // camera, tile storage, last walk and background trace below all come from these values.
        Pref.initjsonpref();
        Pref.loadjsonpref();
        admin = new Admin(null);
        // Admin's code and dir decide the entries offered and where the tile and code tools work.
        admin.loadpref(this);
        new Record(this);
        sort = new Sort(this);
        divpro = new DivPro(this);
        mGoogleApiClient = new GoogleApiClient.Builder(this).build();

        MapView mapview = new MapView(this);
        ((FrameLayout) findViewById(R.id.map)).addView(mapview);
        // Until this callback runs, Carte.gmap is null, so Carte's drawing calls do nothing and
        // gotopoint only stores campos.
        mapview.getMapAsync(map -> {
            Carte.gmap = map;
            map.setOnMapClickListener(this::onmapclick);
            map.setOnMarkerClickListener(marker -> {
                // Markers tagged with a Fichier are tile files and go to the tile tools; any other
                // marker acts as a click at its position, and returning true consumes the click.
                if (marker.getTag() instanceof Fichier) divpro.onmarkerclicktuiles(marker, admin.dir, admin.isadmin());
                else onmapclick(marker.getPosition());
                return true;
            });
        });
        Carte.mode_carte = Pref.modecarte;
        // The saved zoom is a float and is cut to an int here.
        Carte.gotopoint(Pref.latitude, Pref.longitude, (int) Pref.zoom, 0, 0);
        Tuiles.usesdcard = Pref.usesdcard;
        opengpx(Pref.gpxname);
        if (Pref.gpxbackground != null) Record.initrecordback(Pref.gpxbackground, true);
        initentries();

        // With location already granted, updates start now; otherwise fine location, camera and
        // audio are asked for together with request code 1.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            startlocation();
        else
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO}, 1);
        restoreActionBar();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and grantResults are ignored: only fine location is checked again, so
        // updates start whenever it was granted.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            startlocation();
    }

    /** GPS location updates go to Record while it records; with FollowGPS the map follows them. */
    private void startlocation() {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener);
    }

    @Override
    protected void onDestroy() {
        // Stops the updates startlocation asked for; the same listener instance must be passed.
        super.onDestroy();
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(listener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The camera and map mode are written to Pref here so that the next onCreate restores
        // them.
        if (Carte.campos != null) {
            Pref.latitude = Carte.campos.target.latitude;
            Pref.longitude = Carte.campos.target.longitude;
            Pref.zoom = Carte.campos.zoom;
        }
        Pref.modecarte = Carte.mode_carte;
        Pref.savejsonpref();
    }

    /** Shows the recording state in the action bar: points, distance and duration. */
    public void restoreActionBar() {
        if (getActionBar() == null) return;
        if (!Record.isrecording()) {
            getActionBar().setSubtitle(gpx != null ? gpx.filename : null);
            return;
        }
        // Example: distancetotale 1500 gives "1.50 km", and dureetotale 3725 gives 3725/3600 = 1,
        // 3725/60 % 60 = 2, 3725 % 60 = 5, so "1:02:05".
        getActionBar().setSubtitle((Record.isinpause() ? "Pause - " : "")
                + Record.getnbrecording() + " pts  " + String.format("%.2f km  ", Record.distancetotale / 1000.0)
                + String.format("%d:%02d:%02d", Record.dureetotale / 3600, Record.dureetotale / 60 % 60, Record.dureetotale % 60));
    }

    /** Loads a GPX of the app's storage and draws it; a name that can't be read or parsed leaves an empty walk. */
    private void opengpx(String name) {
        // A fresh GPX and Game each time, so nothing of the previous walk survives even when
        // loading fails.
        gpx = new GPX(this);
        game = new Game();
        if (name != null && !name.isEmpty()) {
            gpx.filename = name;
            gpx.datagpx = Misc.lirefichierexterne(Misc.givefile(name));
            // Only a fully parsed file loads the game and becomes the remembered walk; on failure
            // Pref.gpxname keeps its old value.
            if (gpx.datagpx != null && gpx.GPXload(null)) {
                game.load(name);
                Pref.gpxname = name;
            }
        }
        // pref is null only after a failed parse, and GPXnew then clears the partly read points; a
        // missing file skips GPXload, so pref stays set and filename keeps the name.
        if (gpx.pref == null) gpx.GPXnew();
        Carte.freetrace(true);
        gpx.drawtraces(true, false, true);
        restoreActionBar();
    }

    /** One entry per job; those that need an account are offered only to an account holder. */
    private void initentries() {
        GridLayout entries = findViewById(R.id.entries);
        entries.removeAllViews();
        // Entries are added in order; the returns further down stop the list for users without an
        // account and for those who are not admin.
        boolean account = !admin.code.isEmpty();
        entry(entries, R.string.entry_open, () -> choosegpx(() -> {
            opengpx(ChooseFile.getresult());
            if (Pref.zoomon && gpx.getdepart() != null)
                Carte.gotopoint(gpx.getdepart().latitude, gpx.getdepart().longitude, (int) Carte.campos.zoom, 0, 0);
        }));
        // Rebuilding the entries is needed because the labels of this entry and of the pause entry
        // depend on the recording state.
        entry(entries, Record.isrecording() ? R.string.entry_stop : R.string.entry_record, () -> {
            if (Record.isrecording()) Record.closerecording();
            else Record.initrecording(false);
            initentries();
            restoreActionBar();
        });
        if (Record.isrecording()) {
            entry(entries, Record.isinpause() ? R.string.entry_resume : R.string.entry_pause, () -> {
                Record.setinpause(!Record.isinpause());
                initentries();
                restoreActionBar();
            });
        }
        // a background trace that is set is removed; otherwise one is chosen
        entry(entries, Pref.gpxbackground != null ? R.string.entry_nobackground : R.string.entry_background, () -> {
            if (Pref.gpxbackground != null) {
                Record.initrecordback(null, false);
                initentries();
            } else choosegpx(() -> {
                Record.initrecordback(ChooseFile.getresult(), false);
                initentries();
            });
        });
        entry(entries, R.string.entry_filters, () -> {
            // OK runs validerfiltres, then closescreen redraws the walk with the new filters.
            View v = openscreen(R.layout.screen_filters, () -> sort.validerfiltres(screen, gpx));
            sort.initfiltres(v, gpx);
        });
        if (!account) return;
        entry(entries, R.string.entry_save, () -> {
            View v = openscreen(R.layout.dialog_save, null);
            // a rejected name keeps the screen open; the saved name is the last GPX
            v.findViewById(R.id.ok).setOnClickListener(b -> {
                if (!divpro.validersave(v, gpx, game, admin)) return;
                Pref.gpxname = gpx.filename;
                closescreen();
            });
            divpro.initsavedialog(v, gpx, admin.isadmin());
        });
        entry(entries, Record.isrecording() ? R.string.entry_recordpoi : R.string.entry_addpoi, () -> {
            // while recording, the background trace's point near the walker is the start
            Waypoint wpt = Record.isrecording() ? Record.getnearwpt() : null;
            if (wpt == null) wpt = new Waypoint(null);
            // The map centre gives the position, even over a waypoint taken from the background
            // trace.
            if (Carte.campos != null) {
                wpt.latitude = Carte.campos.target.latitude;
                wpt.longitude = Carte.campos.target.longitude;
            }
            editpoint(wpt, Record.isrecording() ? 9 : 14);
        });
        entry(entries, R.string.entry_codes, () -> {
            View v = openscreen(R.layout.dialog_code, null);
            // closescreen is handed over as the end callback; it goes through runOnUiThread, so it
            // may be called from any thread.
            v.findViewById(R.id.ok).setOnClickListener(b -> divpro.valideparcours(v, admin.dir, this::closescreen));
            divpro.initlistparcours(v, admin.dir, null);
            divpro.initdialogcode(null);
        });
        entry(entries, R.string.entry_publish, () -> {
            View v = openscreen(R.layout.prepare_gpx, null);
            v.findViewById(R.id.ok).setOnClickListener(b -> {
                // The survey variant is not given the game.
                if (admin.issav()) divpro.validepreparegpxsav(v, gpx, admin, this::closescreen);
                else divpro.validepreparegpx(v, gpx, game, admin, this::closescreen);
            });
            divpro.initpreparegpx(v, gpx);
        });
        if (admin.isignpossible()) {
            // The entered key reaches run through param.
            entry(entries, R.string.entry_ignkey, () -> Alert.alertesaisie("", "Clé IGN :", 2, admin.getIgnkey(this), "",
                    new ParamRunnable(null) {
                        public void run() {
                            admin.setIgnkey(MainActivity.this, (String) param);
                        }
                    }, null, null));
        }
        if (!admin.isadmin()) return;
        entry(entries, tilemode ? R.string.entry_tilesend : R.string.entry_tiles, () -> {
            tilemode = !tilemode;
            initentries();
        });
        entry(entries, R.string.entry_cloudtiles, () -> {
            // the markers of a previous listing give way to the new ones
            for (int i = 0; Carte.mapmarker != null && i < Carte.mapmarker.length; i++)
                if (Carte.mapmarker[i] != null) Carte.mapmarker[i].remove();
            // After the listing, the tile files around the map centre are shown.
            divpro.gestiontuileszipGCS(findViewById(R.id.map), admin.dir,
                    () -> divpro.displaytuilefile(Carte.campos.target.latitude, Carte.campos.target.longitude), true);
        });
    }

    private void entry(GridLayout entries, int label, Runnable action) {
        Button b = new Button(this);
        b.setText(label);
        b.setAllCaps(false);
        b.setOnClickListener(v -> action.run());
        // Each button is put in the next free cell, and a column weight of 1 with width 0 makes
        // the buttons of a row share its width equally.
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                GridLayout.spec(GridLayout.UNDEFINED, 1f));
        lp.width = 0;
        entries.addView(b, lp);
    }

    private void choosegpx(Runnable then) {
        ChooseFile.init(".gpx", "*/*", getString(R.string.choose_1), getString(R.string.choose_1));
        ChooseFile.run(() -> {
            // An empty result, such as a cancelled choice, runs nothing.
            if (!ChooseFile.getresult().isEmpty()) then.run();
        }, null, null);
    }

    /**
     * Shows a screen on top of the map. Its cancel button closes it; its OK button runs valid, if
     * given, then closes it.
     */
    private View openscreen(int layout, Runnable valid) {
        // On the UI thread runOnUiThread runs closescreen's body at once, so the old screen is
        // removed before screen is set to the new one.
        closescreen();
        // The parent gives the layout params; the view is added by hand below.
        screen = getLayoutInflater().inflate(layout, findViewById(R.id.main), false);
        ((FrameLayout) findViewById(R.id.main)).addView(screen);
        // Each screen layout needs a cancel button; when valid is null the caller sets the OK
        // listener itself.
        screen.findViewById(R.id.cancel).setOnClickListener(v -> closescreen());
        if (valid != null) screen.findViewById(R.id.ok).setOnClickListener(v -> {
            valid.run();
            closescreen();
        });
        return screen;
    }

    /** Closes the open screen; the end callbacks of DivPro may call it from a worker thread. */
    private void closescreen() {
        // Every close redraws the walk, since any screen may have changed it.
        runOnUiThread(() -> {
            if (screen != null) ((FrameLayout) findViewById(R.id.main)).removeView(screen);
            screen = null;
            Carte.freetrace(true);
            gpx.drawtraces(true, false, true);
            restoreActionBar();
        });
    }

    /** The POI screen: 14 adds a POI to the walk, 9 records it, 8 edits the point gpx.memo* selects. */
    private void editpoint(Waypoint wpt, int screenid) {
        // Set before the screen opens, so DivPro can read which screen is showing.
        status = screenid;
        View v = openscreen(R.layout.screen_poi, null);
        v.findViewById(R.id.ok).setOnClickListener(b -> {
            // A false result keeps the screen open so the input can be corrected.
            if (divpro.validerpoi(wpt, v, gpx, game, admin, screenid)) closescreen();
        });
        divpro.initmodifywpt(wpt, v, gpx, game, admin, screenid);
    }

    /**
     * In tile mode a click goes to the tile tools; otherwise it edits the nearest POI or track point,
     * or centres the map where there is none (a new POI goes to the centre).
     */
    private void onmapclick(LatLng latlng) {
        if (tilemode) {
            divpro.onmapclicktuiles(latlng, admin.dir);
            return;
        }
        // Clicks are ignored while a screen is open.
        if (screen != null) return;
        // 30 pixels in metres at the current zoom
        double radius = 30 * 156543.03 * Math.cos(Math.toRadians(latlng.latitude)) / Math.pow(2, Carte.campos.zoom);
        float[] d = new float[1];
        // memoi -1 means nothing was found; each hit shrinks radius, so the nearest point wins,
        // and memoj -1 marks a POI rather than a track point.
        gpx.memoi = -1;
        for (int i = 0; gpx.poi != null && i < gpx.poi.length; i++) {
            Location.distanceBetween(latlng.latitude, latlng.longitude, gpx.poi[i].latitude, gpx.poi[i].longitude, d);
            if (d[0] < radius) {
                radius = d[0];
                gpx.memoi = i;
                gpx.memoj = -1;
            }
        }
        for (int i = 0; gpx.trk != null && i < gpx.trk.length; i++)
            for (int j = 0; gpx.trk[i].seg != null && j < gpx.trk[i].seg.length; j++)
                for (int k = 0; gpx.trk[i].seg[j].wpt != null && k < gpx.trk[i].seg[j].wpt.length; k++) {
                    Waypoint w = gpx.trk[i].seg[j].wpt[k];
                    Location.distanceBetween(latlng.latitude, latlng.longitude, w.latitude, w.longitude, d);
                    // A track point replaces an earlier POI only when it is strictly closer.
                    if (d[0] < radius) {
                        radius = d[0];
                        gpx.memoi = i;
                        gpx.memoj = j;
                        gpx.memok = k;
                    }
                }
        // A point found without an account does nothing; only a click with no point near recentres
        // the map.
        if (gpx.memoi >= 0 && !admin.code.isEmpty()) editpoint(null, 8);
        else if (gpx.memoi < 0) Carte.gotopoint(latlng.latitude, latlng.longitude, (int) Carte.campos.zoom, 0, 0);
    }
}
