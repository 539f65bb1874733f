package com.brirolio.misclib;

import android.widget.ImageView;

/** SKELETON */
public class PDF {
    public static void init(ImageView view, String name, boolean full) {
    }

    public static void close() {
    }
}
