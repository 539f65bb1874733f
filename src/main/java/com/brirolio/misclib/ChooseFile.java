package com.brirolio.misclib;

/** SKELETON */
public class ChooseFile {
    public static void init(String pattern, String mime, String title, String title2) {
    }

    public static void run(Runnable onresult, Object a2, Object a3) {
    }

    public static String getresult() {
        return "";
    }
}
