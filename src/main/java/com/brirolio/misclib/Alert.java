package com.brirolio.misclib;

/** SKELETON */
public class Alert {
    public static void alertesimple(String title, String msg) {
    }

    public static void alerte(String title, String msg, int mode, ParamRunnable yes, ParamRunnable no) {
    }

    public static void alertesaisie(String title, String prompt, int mode, String initial, String s5,
                                    ParamRunnable ok, ParamRunnable cancel, ParamRunnable third) {
    }

    public static void initboutons(String b1, String b2, String b3) {
    }
}
