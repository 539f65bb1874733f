package com.brirolio.gamelib;

/** SKELETON */
public class Prog {
    public static boolean nameok(String name) { return true; }
}
