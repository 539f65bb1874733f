package com.brirolio.misclib;

import android.app.Activity;

import java.io.File;

/** SKELETON */
public class GCSTask {
    public GCSTask(Activity activity, String folder, String name, File file, int mode, int size, ParamRunnable done) {
    }

    public void execute() {
    }
}
