package com.brirolio.misclib;

import android.webkit.WebView;

/** SKELETON */
public class MiscWebView {
    public static void init(WebView view, String url, boolean full) {
    }
}
