package com.brirolio.maplib;

import org.json.JSONException;
import org.json.JSONObject;

/** Media of a POI (cmt "##" + Base64 of its JSON, or "#*" for one picture): up to three photos, a PDF, a video or a web link, a sound, speech, filter values. */
public class PointX {
    public String photo, photo2, photo3, sound, filters;
    public boolean ttsok;

    public PointX() { }

    public PointX(JSONObject json) {
        photo = get(json, "photo");
        photo2 = get(json, "photo2");
        photo3 = get(json, "photo3");
        sound = get(json, "sound");
        filters = get(json, "filters");
        ttsok = json != null && json.optBoolean("ttsok");
    }

    public JSONObject createjson() {
        JSONObject json = new JSONObject();
        put(json, "photo", photo);
        put(json, "photo2", photo2);
        put(json, "photo3", photo3);
        put(json, "sound", sound);
        put(json, "filters", filters);
        if (ttsok) put(json, "ttsok", true);
        return json;
    }

    public boolean isempty() {
        return empty(photo) && empty(photo2) && empty(photo3) && empty(sound) && empty(filters) && !ttsok;
    }

    /** One picture and nothing else, so "#*" + its name is enough. */
    public boolean isonlyonepicture() {
        return !empty(photo) && empty(photo2) && empty(photo3) && empty(sound) && empty(filters) && !ttsok
                && !isvideo() && !ishttp() && !ispdf();
    }

    public boolean isvideo() {
        return photo != null && photo.endsWith(".mp4");
    }

    public boolean isdiaporama() {
        return !empty(photo) && !empty(photo2);
    }

    public boolean ishttp() {
        return photo != null && photo.startsWith("http");
    }

    public boolean ispdf() {
        return photo != null && photo.endsWith(".pdf");
    }

    public boolean hassound() {
        return !empty(sound);
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** The string at key, null when json is null or the key absent. */
    static String get(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : json.optString(key);
    }

    static void put(JSONObject json, String key, Object value) {
        try {
            json.putOpt(key, value);
        } catch (JSONException e) {
            // only a non-finite number throws, and none is put
        }
    }
}
