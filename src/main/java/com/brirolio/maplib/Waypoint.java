package com.brirolio.maplib;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;

import org.json.JSONObject;

/** SKELETON */
public class Waypoint {
    public double latitude, longitude, altitude;
    public long timestamp;
    public String name, desc, cmt, link, picto;
    public int typeinfo;
    public int index;

    public Waypoint(Object x) { }
    public JSONObject givejson() { return null; }
    public boolean isjsonsav() { return false; }
    public String jsonsavtype() { return null; }
    public boolean isjsonx() { return false; }
    public boolean hascomment() { return false; }
    public String hasphotoname(int i) { return null; }
    public void displayfilename(String file, ImageView view, int bg, int w, int h) { }
    public void displaypicture(ImageView view, int bg, int w, int h) { }
    public Bitmap displaypicto(GPX gpx) { return null; }
    public void save(File f, String tag) { }
    public void copyfrom(Waypoint src, boolean b) { }
}
