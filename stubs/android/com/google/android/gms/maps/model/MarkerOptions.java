package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' MarkerOptions (Maps is a renderer that needs Google Play services): what
 * a new marker shows and where.
 */
public class MarkerOptions {
    String title;
    String snippet;
    LatLng position;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
