package com.brirolio.gamelib;

import android.app.Activity;

import com.brirolio.misclib.FileToZip;
import com.brirolio.misclib.Misc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game of a walk "x.gpx": the file "x.game" beside it, JSON {"labels":[...],"media":[...],"phone":true},
 * with its media files in the folder "x/". The labels are the sequence labels a POI may link to; in phone
 * format the media go into the walk's zip, otherwise into its companion zip.
 */
public class Game {
    public static Activity activity;
    public List<String> etiqlist = new ArrayList<>();

    private String base;
    private final List<String> labels = new ArrayList<>();
    private final List<String> media = new ArrayList<>();
    private boolean phone = true;

    /** Reads the game of the walk gpxfilename; none leaves the game empty. */
    public void load(String gpxfilename) {
        base = base(gpxfilename);
        labels.clear();
        media.clear();
        phone = true;
        File f = Misc.givefile(base + ".game");
        String text = f == null ? null : Misc.lirefichierexterne(f);
        if (text == null) return;
        try {
            JSONObject json = new JSONObject(text);
            list(json.optJSONArray("labels"), labels);
            list(json.optJSONArray("media"), media);
            phone = json.optBoolean("phone", true);
        } catch (Exception e) {
            // an unreadable game file leaves the game empty
        }
    }

    public boolean isempty() {
        return labels.isEmpty() && media.isEmpty();
    }

    /** Writes the game beside the walk gpxname, only when gameok (the account's game rights). */
    public void save(String gpxname, boolean gameok) {
        if (!gameok) return;
        base = base(gpxname);
        try (Writer out = new OutputStreamWriter(new FileOutputStream(Misc.givefile(base + ".game")), StandardCharsets.UTF_8)) {
            JSONObject json = new JSONObject();
            json.put("labels", new JSONArray(labels));
            json.put("media", new JSONArray(media));
            json.put("phone", phone);
            out.write(json.toString());
        } catch (Exception e) {
            // an unwritable file leaves the old one
        }
    }

    public boolean isphoneformat() {
        return phone;
    }

    /** Adds the game's media to files, or to resefiles when it is given (not phone format). */
    public void extern_files(ArrayList<FileToZip> files, ArrayList<FileToZip> resefiles) {
        for (String m : media) (resefiles != null ? resefiles : files).add(new FileToZip(Misc.givefile(base + "/" + m), null));
    }

    /** Copies the media of the walk oldbase to the walk newbase (names without .gpx). */
    public void copymedia(String newbase, String oldbase) {
        for (String m : media) {
            File src = Misc.givefile(oldbase + "/" + m);
            if (src != null && src.exists()) Misc.copyfile(src, Misc.givefile(newbase + "/" + m));
        }
        base = newbase;
    }

    /** etiqlist: "" (no link) then the labels. */
    public void init_etiqonlylist() {
        etiqlist.clear();
        etiqlist.add("");
        etiqlist.addAll(labels);
    }

    private static String base(String gpxname) {
        return gpxname.endsWith(".gpx") ? gpxname.substring(0, gpxname.length() - 4) : gpxname;
    }

    private static void list(JSONArray a, List<String> l) {
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optString(i));
    }
}
