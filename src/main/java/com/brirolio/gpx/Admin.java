/*
 * Holds one user's access record, read from a JSON object with the keys User, Prop, Dir, Com and
 * Date. It is saved to and reloaded from the default SharedPreferences under keys that start with
 * "A". Access checks read prop, dir and single characters of comment. A separate "Aign" key is
 * stored and read on its own. Getting the device ID needs MainActivity.activity to be set.
 */
package com.brirolio.gpx;

import android.app.Activity;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.brirolio.misclib.Misc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Admin {

    /**
     * An empty code marks a record without admin rights. Both the null-JSON constructor and
     * loadpref on an empty stored value produce it.
     */
    protected String code;
    protected String prop;
    protected String dir;
    /**
     * Flag string read by position: index 1 is extended, 2 is sav and 3 is game. A flag counts as
     * set only when its character is '1'.
     */
    protected String comment;
    protected Date date;
    private String ignkey;

    public Admin(JSONObject jobject)
    {
        if (jobject==null) {
            code="";  // dit que c'est non admin
            return;
        }
        // A missing key throws and ends the reads, so later fields stay null. For example, no
        // "Com" leaves both comment and date null.
        try {
            code=jobject.getString("User");
            prop=jobject.getString("Prop");
            dir=jobject.getString("Dir");
            comment=jobject.getString("Com");
            // An empty Com becomes "0000", so the position tests have four characters to read, all
            // of them unset.
            if (comment.isEmpty()) comment="0000";
            String sdate=jobject.getString("Date");
            // An empty date or the literal text "null" is skipped. A date that doesn't match
            // yyyy-MM-dd leaves date null.
            if (!sdate.equals("") && !sdate.equals("null")) {
                SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                try {
                    date = formater.parse(sdate);
                } catch (ParseException e) {
                }
            }
        } catch (JSONException e) {
        }
    }

    public void savepref(Activity activity)
    {
        SharedPreferences sp =android.preference.PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
        // A record without a code clears all five keys, so no values from a previous record
        // remain.
        if (code==null || code.isEmpty()) {
            sp.edit().putString("Acode", "").apply();
            sp.edit().putString("Aprop", "").apply();
            sp.edit().putString("Adir","").apply();
            sp.edit().putString("Acomment","").apply();
            sp.edit().putString("Adate","").apply();
        } else {
            sp.edit().putString("Acode", code).apply();
            sp.edit().putString("Aprop", prop).apply();
            sp.edit().putString("Adir", dir).apply();
            sp.edit().putString("Acomment", comment).apply();
            sp.edit().putString("Adate", Misc.datetostr(date,1)).apply();
        }
    }

    public void loadpref(Activity activity)
    {
        SharedPreferences sp =android.preference.PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
        code=sp.getString("Acode","");
        // Without a stored code the other fields are not read and keep their current values.
        if (code.isEmpty()) return;
        prop=sp.getString("Aprop","");
        dir=sp.getString("Adir","");
        comment=sp.getString("Acomment","");
        date=Misc.strtodate(sp.getString("Adate",null),1);
    }

    public String getIgnkey(Activity activity) {
        SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
        String key=sp.getString("Aign","");
        // A stored empty string is reported as null. setIgnkey writes null as an empty string, so
        // the two round-trip.
        if (key.isEmpty()) return null; else return key;
    }

    public void setIgnkey(Activity activity, String key)
    {
        SharedPreferences sp =android.preference.PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
        if (key==null || key.isEmpty()) {
            sp.edit().putString("Aign", "").apply();
        } else {
            sp.edit().putString("Aign", key).apply();
        }
    }

    public boolean isextended() {
        // Game access implies extended access.
        if (isgameok()) return true;
        if (prop==null) return false;
        return comment.charAt(1)=='1';
    }

    public boolean isgameok() {
        if (prop==null) return false;
        return comment.charAt(3)=='1';
    }

    public boolean isadmin() { if (prop!=null && prop.contentEquals("Adel")) return true; else return false; }

    /**
     * True for admins, or when dir is exactly "sav" or "randosmart".
     */
    public boolean isignpossible() {
        if (isadmin()) return true;
        if (dir==null) return false;
        if (dir.compareTo("sav")==0) return true;
        if (dir.compareTo("randosmart")==0) return true;
        return false;
    }

    public boolean issav()
    {
        if (comment==null) return false;
        if (comment.charAt(2)=='1') return true;
        return false;
    }

    /**
     * Reads the device's ANDROID_ID through MainActivity.activity's content resolver, so that
     * static must be set before this call.
     */
    public static String getuniqueid() {
        return android.provider.Settings.Secure.getString(MainActivity.activity.getContentResolver(),Settings.Secure.ANDROID_ID);
    }
}
