package com.brirolio.misclib;

/** The device kind: on a tablet a column of buttons takes room at the side. */
public class User {
    public static boolean tablet;
}
