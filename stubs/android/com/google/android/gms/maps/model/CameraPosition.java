package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' CameraPosition (Maps is a renderer that needs Google Play services): the
 * centre and zoom level of the map stand-in.
 */
public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
