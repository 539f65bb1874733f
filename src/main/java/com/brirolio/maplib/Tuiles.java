package com.brirolio.maplib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.brirolio.misclib.HTTPManager;
import com.brirolio.misclib.Misc;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map tiles: downloads from the tile server of a tile system into the tile files (Carte.tilefile),
 * deletion, base-map images, and the index of known tiles kept in "@tuiles.txt".
 */
public class Tuiles {
    // Tile URLs of the tile systems 0..5 (zoom, x, y), always passed through HTTPManager.serverurl.
    private static final String[] URLS = {
            "https://mt0.google.com/vt/lyrs=m&x=%2$d&y=%3$d&z=%1$d",
            "https://mt0.google.com/vt/lyrs=r&x=%2$d&y=%3$d&z=%1$d",
            "https://mt0.google.com/vt/lyrs=p&x=%2$d&y=%3$d&z=%1$d",
            "https://tile.openstreetmap.org/%d/%d/%d.png",
            "https://tile.thunderforest.com/cycle/%d/%d/%d.png",
            "https://tile.opentopomap.org/%d/%d/%d.png"};
    private static final String INDEX = "@tuiles.txt";
    private static final Map<String, Tuile> index = new ConcurrentHashMap<>();

    public static boolean usesdcard;

    private int nbtuiles, cpt;

    /** Files and the progress dialog go through Misc, so the activity is not kept. */
    public Tuiles(Activity activity) {
    }

    private static String key(int zoom, int x, int y) {
        return Carte.prefixe(Carte.mode_carte) + zoom + "#" + x + "#" + y;
    }

    /** Tiles of a tile and its sub-tiles down to the given number of levels under it. */
    private static int count(int levels) {
        return ((1 << (2 * levels + 2)) - 1) / 3;
    }

    public static void initjsontuiles() {
        index.clear();
        String text = Misc.lirefichierexterne(Misc.givefile(INDEX));
        if (text == null) return;
        try {
            JSONObject json = new JSONObject(text);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                Tuile t = new Tuile();
                t.name = it.next();
                JSONObject o = json.getJSONObject(t.name);
                t.level = o.getInt("level");
                t.existfile = o.getBoolean("existfile");
                t.bad = o.getInt("bad");
                index.put(t.name, t);
            }
        } catch (JSONException e) {
        }
    }

    private static synchronized void savejsontuiles() {
        JSONObject json = new JSONObject();
        try {
            for (Tuile t : index.values())
                json.put(t.name, new JSONObject().put("level", t.level)
                        .put("existfile", t.existfile).put("bad", t.bad));
        } catch (JSONException e) {
        }
        File f = Misc.givefile(INDEX);
        f.delete();
        Misc.ecrirefichierexterne(f, json.toString());
    }

    /** The index entry of the tile in the tile system of Carte.mode_carte, null when unknown. */
    public static Tuile existjsontuiles(int zoom, int x, int y) {
        return index.get(key(zoom, x, y));
    }

    /** Registers a tile and its levels before their download: all of its tiles are missing. */
    public static void beforeaddjsontuiles(int zoom, int x, int y, int levels) {
        Tuile t = index.get(key(zoom, x, y));
        if (t == null) {
            t = new Tuile();
            t.name = key(zoom, x, y);
            index.put(t.name, t);
        }
        t.level = levels;
        t.bad = count(levels);
        savejsontuiles();
    }

    /** Registers a tile zip of the cloud. */
    public static void addjsonfiletuiles(Tuile t) {
        index.put(t.name, t);
        savejsontuiles();
    }

    /** North-west corner of a tile: the inverse of DivPro.onmapclicktuiles' formula. */
    public static LatLng latlngtuiles(int level, int x, int y) {
        double n = Math.pow(2, level);
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / n))));
        return new LatLng(lat, x / n * 360 - 180);
    }

    /** Counts the tiles that loadtuiles will handle, for its progress messages. */
    public void initnbtuiles(int levels, int a, int b) {
        nbtuiles = count(levels);
        cpt = 0;
    }

    /** Deletes the tile files of the tile and its sub-tiles on n levels, and its index entry. */
    public void deltuiles(int x, int y, int a, int b, int zoom, int n) {
        for (int k = 0; k < n; k++) {
            int p = 1 << k;
            for (int dx = 0; dx < p; dx++)
                for (int dy = 0; dy < p; dy++)
                    Misc.givefile(Carte.tilefile(false, Carte.mode_carte, zoom + k, x * p + dx, y * p + dy)).delete();
        }
        index.remove(key(zoom, x, y));
        savejsontuiles();
        Misc.closeprogressdialog();
    }

    /** Downloads the tile and its sub-tiles on n levels; the failures are kept in the entry's bad. */
    public void loadtuiles(int x, int y, int zoom, int n, int a, int b, int c) {
        int bad = 0;
        for (int k = 0; k < n; k++) {
            int p = 1 << k;
            for (int dx = 0; dx < p; dx++)
                for (int dy = 0; dy < p; dy++) {
                    if (!loadtuile(Carte.mode_carte, zoom + k, x * p + dx, y * p + dy)) bad++;
                    if (++cpt % 50 == 0) Misc.msgprogressdialog("Tuiles : " + cpt + " / " + nbtuiles);
                }
        }
        Tuile t = existjsontuiles(zoom, x, y);
        if (t == null) {
            beforeaddjsontuiles(zoom, x, y, n - 1);
            t = existjsontuiles(zoom, x, y);
        }
        t.bad = bad;
        savejsontuiles();
        Misc.closeprogressdialog();
    }

    /** Makes the base map "fond<pfx><zoom>#<x>#<y>.jpg" from w by h tiles starting at tile (x,y). */
    public void loadmaptuiles(int x, int y, int zoom, int w, int h) {
        Bitmap fond = Bitmap.createBitmap(256 * w, 256 * h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(fond);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < w; i++)
            for (int j = 0; j < h; j++) {
                loadtuile(Carte.mode_carte, zoom, x + i, y + j);
                Bitmap tile = Misc.loadbitmap(Misc.givefile(Carte.tilefile(false, Carte.mode_carte, zoom, x + i, y + j)));
                if (tile != null) canvas.drawBitmap(tile, 256 * i, 256 * j, null);
            }
        Misc.ecrirebitmap("fond" + Carte.prefixe(Carte.mode_carte) + zoom + "#" + x + "#" + y + ".jpg", fond);
        Misc.closeprogressdialog();
    }

    /** Downloads one tile of a tile system into its Carte.tilefile file when absent; true when the file is there. */
    public boolean loadtuile(int system, int zoom, int x, int y) {
        File f = Misc.givefile(Carte.tilefile(false, system, zoom, x, y));
        if (f.exists()) return true;
        String url = String.format(Locale.ROOT, URLS[Carte.tilesystem(system)], zoom, x, y);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(HTTPManager.serverurl(url)).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            if (c.getResponseCode() != 200) return false;
            try (InputStream in = c.getInputStream()) {
                Files.copy(in, f.toPath());
            }
            return true;
        } catch (IOException e) {
            f.delete();
            return false;
        }
    }
}
