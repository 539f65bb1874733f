package com.brirolio.misclib;

/** SKELETON */
public class HTTPCommand {
    public void set_free() {
    }
}
