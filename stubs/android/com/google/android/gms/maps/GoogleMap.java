/*
 * Keeps the markers, lines, camera and click listeners that MapView reads, and asks the attached
 * view to redraw after each change.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Google Maps' GoogleMap (Maps is a renderer that needs Google Play services): it keeps
 * the camera, markers and lines that the app adds, for its MapView to draw, and the click listeners.
 */
public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final List<Marker> markers = new CopyOnWriteArrayList<>();
    final List<Polyline> lines = new CopyOnWriteArrayList<>();
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    OnMapClickListener mapClickListener;
    OnMarkerClickListener markerClickListener;
    View view;

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options, this::remove);
        markers.add(m);
        changed();
        return m;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(options, this::remove);
        lines.add(p);
        changed();
        return p;
    }

    private void remove(Object shape) {
        markers.remove(shape);
        lines.remove(shape);
        changed();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        changed();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    private void changed() {
        if (view != null) view.postInvalidate();
    }
}
