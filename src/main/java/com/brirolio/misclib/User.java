package com.brirolio.misclib;

/** SKELETON */
public class User {
    public static boolean tablet;
}
