package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import java.util.function.Consumer;

/**
 * Stand-in for Google Maps' Marker (Maps is a renderer that needs Google Play services): a point on
 * the map stand-in with its tag and icon.
 */
public class Marker {
    private final MarkerOptions options;
    private final Consumer<Object> remover;
    private Object tag;
    private Bitmap icon;

    public Marker(MarkerOptions options, Consumer<Object> remover) {
        this.options = options;
        this.remover = remover;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /** Nothing drags markers on the stand-in. */
    public void setDraggable(boolean draggable) {
    }

    /** The picture drawn centred on the position; none draws a plain dot. */
    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon == null ? null : icon.bitmap;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void remove() {
        remover.accept(this);
    }
}
