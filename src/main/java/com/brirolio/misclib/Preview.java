package com.brirolio.misclib;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceView;

/** SKELETON */
public class Preview extends SurfaceView {
    public Preview(Activity activity, Camera camera) {
        super(activity);
    }

    public void setCamera(Camera camera) {
    }
}
