package com.brirolio.misclib;

/** SKELETON */
public class HTTPManager {
    public static HTTPCommand newcommand(boolean b1, String url, String file, String method, String data, boolean b2, int n, ParamRunnable done) {
        return null;
    }
}
