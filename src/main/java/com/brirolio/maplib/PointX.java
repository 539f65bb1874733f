package com.brirolio.maplib;

import org.json.JSONObject;

/** SKELETON */
public class PointX {
    public String photo, photo2, photo3, sound, filters;
    public boolean ttsok;

    public PointX() { }
    public PointX(JSONObject json) { }
    public JSONObject createjson() { return new JSONObject(); }
    public boolean isempty() { return true; }
    public boolean isonlyonepicture() { return false; }
    public boolean isvideo() { return false; }
    public boolean isdiaporama() { return false; }
    public boolean ishttp() { return false; }
    public boolean ispdf() { return false; }
    public boolean hassound() { return false; }
}
