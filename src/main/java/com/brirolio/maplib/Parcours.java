package com.brirolio.maplib;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/** A route record of the route server: its access code, zip name, description ("#brand#text" with a brand), access limit, link, owner and size. */
public class Parcours {
    public String code, oldcode, name, desc, desclong, link, prop;
    public int size;

    private static final String[] KEYS = {"Code", "Name", "Desc", "Desclong", "Link", "Prop", "Size"};

    public Parcours() { }

    /** One row of the server's answer, keys Code, Name, Desc, Desclong, Link, Prop, Size. */
    public Parcours(JSONObject json) {
        code = PointX.get(json, "Code");
        name = PointX.get(json, "Name");
        desc = PointX.get(json, "Desc");
        desclong = PointX.get(json, "Desclong");
        if (desclong == null) desclong = "";
        link = PointX.get(json, "Link");
        prop = PointX.get(json, "Prop");
        size = json == null ? 0 : json.optInt("Size");
    }

    /** The description without its "#brand#" prefix. */
    public String getdesc() {
        int i = brandend();
        return i < 0 ? desc : desc.substring(i + 1);
    }

    /** The brand of a "#brand#text" description, "" when there is none. */
    public String getcompany() {
        int i = brandend();
        return i < 0 ? "" : desc.substring(1, i);
    }

    /** The form body (application/x-www-form-urlencoded) of insert.php. */
    public String encode() {
        String[] v = values();
        StringBuilder s = new StringBuilder();
        try {
            for (int i = 0; i < KEYS.length; i++)
                s.append(i > 0 ? "&" : "").append(KEYS[i]).append('=').append(URLEncoder.encode(v[i] == null ? "" : v[i], "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return s.toString();
    }

    JSONObject tojson() {
        JSONObject json = new JSONObject();
        String[] v = values();
        for (int i = 0; i < KEYS.length - 1; i++) PointX.put(json, KEYS[i], v[i]);
        PointX.put(json, "Size", size);
        return json;
    }

    private String[] values() {
        return new String[] {code, name, desc, desclong, link, prop, "" + size};
    }

    private int brandend() {
        if (desc == null || !desc.startsWith("#")) return -1;
        return desc.indexOf('#', 1);
    }
}
