package com.brirolio.maplib;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;

/** SKELETON */
public class Tuiles {
    public static boolean usesdcard;

    public Tuiles(Activity activity) { }
    public static void initjsontuiles() { }
    public static Tuile existjsontuiles(int zoom, int x, int y) { return null; }
    public static void beforeaddjsontuiles(int zoom, int x, int y, int n) { }
    public static void addjsonfiletuiles(Tuile t) { }
    public static LatLng latlngtuiles(int level, int x, int y) { return null; }
    public void initnbtuiles(int a, int b, int c) { }
    public void deltuiles(int x, int y, int a, int b, int zoom, int n) { }
    public void loadtuiles(int x, int y, int zoom, int a, int b, int c, int d) { }
    public void loadmaptuiles(int x, int y, int zoom, int w, int h) { }
    /** Downloads one tile of a tile system into its Carte.tilefile file when absent; true when the file is there. */
    public boolean loadtuile(int system, int zoom, int x, int y) { return false; }
}
