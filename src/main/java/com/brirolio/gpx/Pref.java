/*
 * Keeps the app's map, walk and edit settings in static fields and persists them as indented JSON
 * in the external file @pref.txt. The file has a top-level Destroy value and Walk, Map and Edit
 * groups. initjsonpref reads the file or starts an empty tree, adds any missing key from the
 * current statics and writes the tree back. loadjsonpref copies stored values into the statics,
 * and savejsonpref copies the statics into the tree and rewrites the file. Because savejsonpref
 * expects the groups to exist, initjsonpref has to run before it.
 */
package com.brirolio.gpx;

import android.app.Activity;

import com.brirolio.misclib.Misc;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pref {

    protected static Activity activity;
    public static String gpxname;

    public static double latitude;
    public static double longitude;
    public static double zoom;
    public static int modecarte;

    public static String gpxbackground;
    public static int status;
    public static boolean usesdcard;

    public static boolean zoomon=true;
    public static boolean followgps=true;

    public static boolean destroy;
    /**
     * In-memory copy of the file. savejsonpref assumes initjsonpref has already built it together
     * with its three groups.
     */
    private static JSONObject jsonpref;

    /**
     * The kinds of value addtojson creates: an empty object, an empty array, or the object passed
     * in.
     */
    private final static int OBJ_JSONOBJ=0;
    private final static int OBJ_JSONARRAY=1;
    private final static int OBJ_OTHER=2;

    public Pref (Activity activity) {
        Pref.activity =activity;
    }

    /**
     * Adds name only when it is absent, so values already read from the file win over the
     * defaults. A failed put or an unknown type leaves json unchanged.
     */
    private static void addtojson(JSONObject json, String name, int type, Object object) {
        if (!json.has(name)) {
            switch (type) {
                case OBJ_JSONOBJ:
                    try {
                        json.put(name, new JSONObject());
                    } catch (JSONException e) {
                    }
                    break;
                case OBJ_JSONARRAY:
                    try {
                        json.put(name, new JSONArray());
                    } catch (JSONException e) {
                    }
                    break;
                case OBJ_OTHER:
                    try {
                        json.put(name, object);
                    } catch (JSONException e) {
                    }
                    break;
            }
        }
    }

    /**
     * Writes the whole tree, indented by four spaces. If serialising fails, nothing is written.
     */
    private static void savepref() {
        String str = null;
        try {
            str = jsonpref.toString(4);
        } catch (JSONException e) {
            return;
        }
        if (str!=null) {
            File file = Misc.givefile("@pref.txt");
            // Deleting first means the write starts on an empty file and holds only the new text.
            if (file.exists()) file.delete();
            Misc.ecrirefichierexterne(file,str);
        }
    }

    public static void initjsonpref() {
        String str=Misc.lirefichierexterne(Misc.givefile("@pref.txt"));
        if (str!=null)
            jsonpref= Misc.openjson(str);
        // jsonpref stays null when the file is absent or won't parse, so an empty tree is started
        // instead.
        if (jsonpref==null) {
            jsonpref=new JSONObject();
        }
        // Groups are created before their keys so that the getJSONObject calls below find them.
        addtojson(jsonpref,"Destroy",OBJ_OTHER,Boolean.valueOf(destroy));
        addtojson(jsonpref,"Walk",OBJ_JSONOBJ,null);
        addtojson(jsonpref,"Map",OBJ_JSONOBJ,null);
        addtojson(jsonpref,"Edit",OBJ_JSONOBJ,null);
        try {
            // If a group key already exists but isn't an object, getJSONObject throws and the
            // later groups get no defaults.
            JSONObject json=jsonpref.getJSONObject("Walk");
            addtojson(json, "ZoomOn", OBJ_OTHER, Boolean.valueOf(Pref.zoomon));
            addtojson(json, "FollowGPS", OBJ_OTHER, Boolean.valueOf(Pref.followgps));

            json=jsonpref.getJSONObject("Map");
            addtojson(json,"Latitude",OBJ_OTHER,Double.valueOf(latitude));
            addtojson(json,"Longitude",OBJ_OTHER,Double.valueOf(longitude));
            addtojson(json,"Zoom",OBJ_OTHER,Double.valueOf(zoom));
            addtojson(json,"Mode",OBJ_OTHER,Integer.valueOf(modecarte));

            json=jsonpref.getJSONObject("Edit");
            addtojson(json,"GPXname",OBJ_OTHER,gpxname);
            addtojson(json,"GPXback",OBJ_OTHER,gpxbackground);
            addtojson(json,"Status",OBJ_OTHER,Integer.valueOf(status));
            addtojson(json,"UseSDcard",OBJ_OTHER,Boolean.valueOf(usesdcard));
        } catch (JSONException e) {
        }
        // The merged tree is written back, so keys added here are on disk for the next
        // loadjsonpref.
        savepref();
    }

    /**
     * Copies stored values into the static fields. With no file, or text that won't parse, every
     * field keeps its value.
     */
    public static void loadjsonpref() {
        String str=Misc.lirefichierexterne(Misc.givefile("@pref.txt"));
        if (str==null) return;
        jsonpref=Misc.openjson(str);
        if (jsonpref==null) return;
        // A missing or mistyped key stops the remaining reads, and those fields keep their current
        // values. GPXname and GPXback are the optional keys.
        try {
            destroy=jsonpref.getBoolean("Destroy");

            JSONObject json=jsonpref.getJSONObject("Walk");
            zoomon=json.getBoolean("ZoomOn");
            followgps=json.getBoolean("FollowGPS");

            json=jsonpref.getJSONObject("Map");
            latitude=json.getDouble("Latitude");
            longitude=json.getDouble("Longitude");
            zoom=json.getDouble("Zoom");
            modecarte=json.getInt("Mode");

            json=jsonpref.getJSONObject("Edit");
            if (json.has("GPXname")) gpxname=json.getString("GPXname");
            if (json.has("GPXback")) {
                gpxbackground = json.getString("GPXback");
            }
            status=json.getInt("Status");
            usesdcard=json.getBoolean("UseSDcard");
        } catch(JSONException e) {
        }
    }

    /**
     * Copies the static fields into the tree and rewrites the file. A missing group makes
     * getJSONObject throw, and every field after it is then skipped, although the file is still
     * written.
     */
    public static void savejsonpref() {
        try {
            jsonpref.put("Destroy",Boolean.valueOf(destroy));

            JSONObject json=jsonpref.getJSONObject("Walk");
            json.put("ZoomOn",Boolean.valueOf(Pref.zoomon));
            json.put("FollowGPS",Boolean.valueOf(Pref.followgps));

            json=jsonpref.getJSONObject("Map");
            json.put("Latitude",Double.valueOf(latitude));
            json.put("Longitude",Double.valueOf(longitude));
            json.put("Zoom",Double.valueOf(zoom));
            json.put("Mode",Integer.valueOf(modecarte));

            json=jsonpref.getJSONObject("Edit");
            // org.json removes a key when given null, so a null gpxname or gpxbackground leaves no
            // key. That is why loadjsonpref checks has for these two.
            json.put("GPXname",gpxname);
            json.put("GPXback",gpxbackground);

            // Status and UseSDcard also sit in the Edit group.
            json.put("Status",Integer.valueOf(status));
            json.put("UseSDcard",Boolean.valueOf(usesdcard));
        } catch (JSONException e) {
        }
        savepref();
    }
}
