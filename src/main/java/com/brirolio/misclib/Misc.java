package com.brirolio.misclib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** SKELETON */
public class Misc {
    public static Activity activity;
    public static int width;
    public static int height;
    public static int actionbar;

    public static int givesize(int dp) { return dp; }
    public static File givefile(String name) { return null; }
    public static File givedir(String name) { return null; }
    public static void openprogressdialog(String msg) { }
    public static void msgprogressdialog(String msg) { }
    public static void closeprogressdialog() { }
    public static JSONArray lirejsontab(String name) { return null; }
    public static String lirefichierexterne(File f) { return null; }
    public static void ecrirefichierexterne(File f, String line) { }
    public static byte[] lirefichierbinaire(File f) { return null; }
    public static void ecrirefichierbinaire(String name, byte[] data) { }
    public static void ecrirebitmap(String name, Bitmap bmp) { }
    public static Bitmap loadbitmap(File f) { return null; }
    public static void copyfile(File src, File dst) { }
    public static JSONObject openjson(String text) { return null; }
    public static String datetostr(Date d, int fmt) { return null; }
    public static Date strtodate(String s, int fmt) { return null; }
    public static void datepicker(TextView view) { }
    public static boolean isinteger(String s) { return false; }
    public static String removeaccents(String s) { return s; }
    public static Drawable resize(int res, int size, int color) { return null; }
    public static Drawable redresize(int res, int size) { return null; }
    public static void lanceson(String file, boolean asset) { }
    public static boolean sonplaying() { return false; }
    public static void stopson() { }
    public static void lanceTTS(String text) { }
    public static boolean TTSplaying() { return false; }
    public static void stopTTS() { }
    public static boolean testconnexion() { return false; }
    public static boolean unzip(File zip, String dest, Runnable end) { return false; }
    public static boolean zip(List<FileToZip> files, String base, String zipname) { return false; }
}
