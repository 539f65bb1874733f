package com.brirolio.misclib;

/** SKELETON */
public class HTTPManager {
    public static HTTPCommand newcommand(boolean b1, String url, String file, String method, String data, boolean b2, int n, ParamRunnable done) {
        return null;
    }

    /**
     * The one place that reads the server setting (system property gpx.server, such as
     * http://127.0.0.1:8080): when it is set, the scheme and host of url are replaced by it.
     */
    public static String serverurl(String url) {
        return url;
    }
}
