package com.brirolio.misclib;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows a web page in a WebView; the full view gets the zoom controls. */
public class MiscWebView {
    public static void init(WebView view, String url, boolean full) {
        view.setWebViewClient(new WebViewClient());
        view.getSettings().setBuiltInZoomControls(full);
        view.loadUrl(url);
    }
}
