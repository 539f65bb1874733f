package com.brirolio.maplib;

import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

/** SKELETON */
public class Carte {
    public static int mode_carte;
    public static String[] fondcarte = {};
    public static GoogleMap gmap;
    public static Marker[] mapmarker;
    public static CameraPosition campos;

    public static void gotopoint(double lat, double lng, int a, int b, int c) { }
    public static void markeronmap(Marker marker, float scale, Object x, int color) { }
    public static String tilefile(boolean b, int system, int zoom, int x, int y) { return null; }
    public static void freetrace(boolean b) { }
    public static void removebacktrace() { }
    public static void setgpxbackground(GPX gpx) { }
    public static GPX getgpxbackground() { return null; }
    public static void displaybacktrace() { }
    /** Draws a line through the points of a walk's trace; freetrace removes it. */
    public static void drawtrace(List<LatLng> points, int color) { }
    /** Puts a POI marker with its icon (null for the default) on the map; freetrace removes it. */
    public static Marker drawpoi(LatLng position, String title, Bitmap icon) { return null; }
}
