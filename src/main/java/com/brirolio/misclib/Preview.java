package com.brirolio.misclib;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/** The camera preview of Photo: previews the attached camera while its surface exists. */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;
    private boolean surface;

    public Preview(Activity activity, Camera camera) {
        super(activity);
        getHolder().addCallback(this);
        setCamera(camera);
    }

    /** Stops the preview of the previous camera and starts the new one's when the surface exists. */
    public void setCamera(Camera camera) {
        if (this.camera != null) this.camera.stopPreview();
        this.camera = camera;
        if (surface) start();
    }

    private void start() {
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException e) {
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = true;
        start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = false;
        if (camera != null) camera.stopPreview();
    }
}
