package com.brirolio.gpx;

import android.app.Activity;

import com.brirolio.gamelib.Game;
import com.brirolio.maplib.GPX;
import com.brirolio.maplib.Waypoint;
import com.brirolio.misclib.Popup;
import com.google.android.gms.common.api.GoogleApiClient;

/** SKELETON */
public class MainActivity extends Activity {
    public static MainActivity activity;
    public static GPX gpx;
    public static Game game;
    public static Popup popup;
    public static Admin admin;
    public static Waypoint currentwpt;
    public static GoogleApiClient mGoogleApiClient;
    public static int status;

    public void restoreActionBar() { }
}
