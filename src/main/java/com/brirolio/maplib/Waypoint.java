package com.brirolio.maplib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Base64;
import android.widget.ImageView;

import com.brirolio.misclib.Misc;

import java.io.File;
import java.math.BigDecimal;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A GPX point: a track point (trkpt) or a POI (wpt). cmt carries the point's payload:
 * "#$" + Base64(Gironde SAV JSON), "#${Seine}" / "#${Patrimoine}" + Base64(SAV JSON), "##" + Base64(PointX JSON),
 * "#*" + Base64(one photo name), or the old form without '#' (a Base64 picture or plain text).
 */
public class Waypoint {
    public double latitude, longitude, altitude;
    public long timestamp;
    public String name, desc, cmt, link, picto;
    public int typeinfo;
    public int index;

    public Waypoint(Object x) { }

    /** The JSON after a "#$", "#${type}" or "##" prefix; null when cmt holds none. */
    public JSONObject givejson() {
        if (cmt == null || !(cmt.startsWith("#$") || cmt.startsWith("##"))) return null;
        String s = cmt.substring(2);
        if (cmt.startsWith("#${")) {
            int i = cmt.indexOf('}');
            if (i < 0) return null;
            s = cmt.substring(i + 1);
        }
        try {
            return new JSONObject(new String(Base64.decode(s, Base64.NO_WRAP)));
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isjsonsav() {
        return cmt != null && cmt.startsWith("#$");
    }

    /** "Gironde" for a bare "#$", the name between braces for "#${name}", null for other points. */
    public String jsonsavtype() {
        if (!isjsonsav()) return null;
        int i = cmt.indexOf('}');
        if (cmt.startsWith("#${") && i > 0) return cmt.substring(3, i);
        return "Gironde";
    }

    public boolean isjsonx() {
        return cmt != null && cmt.startsWith("##");
    }

    public boolean hascomment() {
        return cmt != null && !cmt.isEmpty();
    }

    /** Name of photo i (0..2) held by a '#' cmt ("#*" holds photo 0 only); null when none. */
    public String hasphotoname(int i) {
        if (cmt == null) return null;
        if (cmt.startsWith("#*")) {
            if (i != 0) return null;
            try {
                return new String(Base64.decode(cmt.substring(2), Base64.NO_WRAP));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        JSONObject json = givejson();
        if (json == null) return null;
        return PointX.get(json, i == 0 ? "photo" : "photo" + (i + 1));
    }

    /** Shows a media file (looked up beside the GPX or under images/) in the view; PDF, video and web links get a plain placeholder. */
    public void displayfilename(String file, ImageView view, int bg, int w, int h) {
        view.setBackgroundColor(bg);
        Bitmap bm = null;
        if (file != null && !file.isEmpty()) {
            if (file.startsWith("http")) bm = placeholder(0xFF4CAF50);
            else if (file.endsWith(".pdf")) bm = placeholder(0xFFD32F2F);
            else if (file.endsWith(".mp4")) bm = placeholder(0xFF1976D2);
            else bm = Misc.loadbitmap(GPX.findfile(null, file));
        }
        show(view, bm, w, h);
    }

    /** Shows the point's own cmt: its photo name, or an old-form Base64 picture; plain text shows nothing. */
    public void displaypicture(ImageView view, int bg, int w, int h) {
        if (cmt != null && cmt.startsWith("#")) {
            displayfilename(hasphotoname(0), view, bg, w, h);
            return;
        }
        view.setBackgroundColor(bg);
        Bitmap bm = null;
        if (cmt != null) {
            try {
                byte[] data = Base64.decode(cmt, Base64.DEFAULT);
                bm = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (IllegalArgumentException e) {
                bm = null;
            }
        }
        show(view, bm, w, h);
    }

    /** The picto file's bitmap, or a default marker (a blue disc). */
    public Bitmap displaypicto(GPX gpx) {
        if (picto != null && !picto.isEmpty()) {
            Bitmap bm = Misc.loadbitmap(gpx.GPXfindfile(picto));
            if (bm != null) return bm;
        }
        Bitmap bm = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF1565C0);
        new Canvas(bm).drawCircle(24, 24, 22, paint);
        return bm;
    }

    /** Appends the point as one line, e.g. a trkpt of a recording. */
    public void save(File f, String tag) {
        Misc.ecrirefichierexterne(f, toxml(tag));
    }

    public void copyfrom(Waypoint src, boolean b) {
        latitude = src.latitude;
        longitude = src.longitude;
        altitude = src.altitude;
        timestamp = src.timestamp;
        name = src.name;
        desc = src.desc;
        cmt = src.cmt;
        link = src.link;
        picto = src.picto;
        typeinfo = src.typeinfo;
        index = src.index;
    }

    String toxml(String tag) {
        StringBuilder s = new StringBuilder("<" + tag + " lat=\"" + num(latitude) + "\" lon=\"" + num(longitude) + "\">");
        s.append("<ele>").append(num(altitude)).append("</ele>");
        if (timestamp != 0) s.append("<time>").append(Instant.ofEpochMilli(timestamp)).append("</time>");
        element(s, "name", name);
        element(s, "cmt", cmt);
        element(s, "desc", desc);
        if (link != null) s.append("<link href=\"").append(escape(link)).append("\"/>");
        if (picto != null || typeinfo != 0) {
            s.append("<extensions>");
            element(s, "picto", picto);
            if (typeinfo != 0) element(s, "typeinfo", "" + typeinfo);
            s.append("</extensions>");
        }
        return s.append("</").append(tag).append(">").toString();
    }

    void settime(String s) {
        try {
            timestamp = DateTimeFormatter.ISO_DATE_TIME.parse(s.trim(), Instant::from).toEpochMilli();
        } catch (Exception e) {
            timestamp = 0;
        }
    }

    /** Names of the media files the point uses (picto, photos, sound); SAV photos only when withsav. */
    List<String> medianames(boolean withsav) {
        List<String> names = new ArrayList<>();
        names.add(picto);
        if (!isjsonsav() || withsav)
            for (int i = 0; i < 3; i++) names.add(hasphotoname(i));
        if (isjsonx()) names.add(PointX.get(givejson(), "sound"));
        return names;
    }

    static String num(double d) {
        return BigDecimal.valueOf(d).toPlainString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void element(StringBuilder s, String tag, String value) {
        if (value != null) s.append('<').append(tag).append('>').append(escape(value)).append("</").append(tag).append('>');
    }

    /** A solid square telling the kind of media apart (web link green, PDF red, video blue). */
    private static Bitmap placeholder(int color) {
        Bitmap bm = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        return bm;
    }

    private static void show(ImageView view, Bitmap bm, int w, int h) {
        if (bm != null && w > 0 && h > 0) bm = Bitmap.createScaledBitmap(bm, w, h, true);
        view.setImageBitmap(bm);
    }
}
