package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for Google Play services' LocationServices (the Google Play services app is on no machine
 * here). The last location is handed on to Android's LocationManager: the newest last known fix of
 * its providers, or null when there is none.
 */
public class LocationServices {
    public static final FusedLocationProviderApi FusedLocationApi = client -> {
        LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : lm.getProviders(false)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    };
}
