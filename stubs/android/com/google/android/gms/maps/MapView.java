package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;

/** Stand-in for Google Maps' MapView (SKELETON: the map issue makes it draw and take clicks). */
public class MapView extends View {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
