package com.brirolio.maplib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** The map: tile system, camera, traces, POIs and the background trace drawn on gmap. */
public class Carte {
    // Tile systems 0..5, in the order of mode_carte (anything else is otm).
    private static final String[] PREFIXES = {"gnm", "grm", "gpm", "osm", "ocm", "otm"};
    private static final int BACKCOLOR = 0xFF9040C0;

    public static int mode_carte;
    public static String[] fondcarte = {"Aucun", "Google normal", "Google route", "Google relief",
            "OpenStreetMap", "OpenCycleMap", "OpenTopoMap"};
    public static GoogleMap gmap;
    public static Marker[] mapmarker;
    public static CameraPosition campos;

    private static final List<Object> drawn = new ArrayList<>();
    private static final List<Polyline> backlines = new ArrayList<>();
    private static GPX gpxbackground;

    static int tilesystem(int system) {
        return system >= 0 && system < 5 ? system : 5;
    }

    static String prefixe(int system) {
        return PREFIXES[tilesystem(system)];
    }

    /** Centres the map on the point at the zoom level. */
    public static void gotopoint(double lat, double lng, int zoom, int a, int b) {
        campos = new CameraPosition(new LatLng(lat, lng), zoom);
        if (gmap != null) gmap.moveCamera(CameraUpdateFactory.newCameraPosition(campos));
    }

    /** Gives the marker a round icon of the colour, 64 px across at scale 1. */
    public static void markeronmap(Marker marker, float scale, Object x, int color) {
        int size = (int) (64 * scale);
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        new Canvas(icon).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
    }

    public static String tilefile(boolean b, int system, int zoom, int x, int y) {
        String pfx = prefixe(system);
        return "tiles" + pfx + "/tile" + pfx.charAt(1) + zoom + "#" + x + "#" + y + ".png";
    }

    /** Removes what drawtrace and drawpoi drew. */
    public static void freetrace(boolean b) {
        for (Object o : drawn) {
            if (o instanceof Marker) ((Marker) o).remove();
            else ((Polyline) o).remove();
        }
        drawn.clear();
    }

    public static void removebacktrace() {
        for (Polyline p : backlines) p.remove();
        backlines.clear();
    }

    public static void setgpxbackground(GPX gpx) {
        gpxbackground = gpx;
    }

    public static GPX getgpxbackground() {
        return gpxbackground;
    }

    /** Draws each segment of the background GPX in its own colour. */
    public static void displaybacktrace() {
        removebacktrace();
        if (gmap == null || gpxbackground == null || gpxbackground.trk == null) return;
        for (GPX.Track t : gpxbackground.trk) {
            if (t.seg == null) continue;
            for (GPX.Segment s : t.seg) {
                if (s.wpt == null || s.wpt.length < 2) continue;
                List<LatLng> points = new ArrayList<>();
                for (Waypoint w : s.wpt) points.add(new LatLng(w.latitude, w.longitude));
                backlines.add(gmap.addPolyline(new PolylineOptions().addAll(points).color(BACKCOLOR)));
            }
        }
    }

    /** Draws a line through the points of a walk's trace; freetrace removes it. */
    public static void drawtrace(List<LatLng> points, int color) {
        if (gmap != null) drawn.add(gmap.addPolyline(new PolylineOptions().addAll(points).color(color)));
    }

    /** Puts a POI marker with its icon (null for the default) on the map; freetrace removes it. */
    public static Marker drawpoi(LatLng position, String title, Bitmap icon) {
        if (gmap == null) return null;
        Marker m = gmap.addMarker(new MarkerOptions().title(title).position(position));
        m.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
        drawn.add(m);
        return m;
    }
}
