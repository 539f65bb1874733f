package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' Marker: a point on the map stand-in with its title, snippet and tag. */
public class Marker {
    private final MarkerOptions options;
    private Object tag;
    private boolean draggable;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }
}
