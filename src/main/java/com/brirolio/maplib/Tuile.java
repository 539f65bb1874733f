package com.brirolio.maplib;

/** SKELETON */
public class Tuile {
    public int level;
    public boolean existfile;
    public int bad;

    public void parsetuileszip(String name) { }
}
