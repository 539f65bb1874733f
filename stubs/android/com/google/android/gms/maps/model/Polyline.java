package com.google.android.gms.maps.model;

import java.util.List;
import java.util.function.Consumer;

/**
 * Stand-in for Google Maps' Polyline (Maps is a renderer that needs Google Play services): a line
 * drawn on the map stand-in.
 */
public class Polyline {
    private final PolylineOptions options;
    private final Consumer<Object> remover;

    public Polyline(PolylineOptions options, Consumer<Object> remover) {
        this.options = options;
        this.remover = remover;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public int getColor() {
        return options.color;
    }

    public void remove() {
        remover.accept(this);
    }
}
