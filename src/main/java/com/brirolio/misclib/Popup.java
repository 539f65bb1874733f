package com.brirolio.misclib;

import android.app.Activity;

/** SKELETON */
public class Popup {
    public static Activity activity;
    public Liste[] liste;
    public int itemchoisi;

    public Popup() {
    }

    public Popup(Activity activity) {
    }

    public void init(int mode, Runnable cb, boolean b, int v, int drawable, int z) {
    }

    public void titre(String title) {
    }

    public void ajoutbouton(int drawable, int stringid, int id) {
    }

    public void execute() {
    }

    public void close() {
    }
}
