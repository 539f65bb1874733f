package com.brirolio.maplib;

import org.json.JSONObject;

/** SKELETON */
public class Parcours {
    public String code, oldcode, name, desc, desclong, link, prop;
    public int size;

    public Parcours() { }
    public Parcours(JSONObject json) { }
    public String getdesc() { return desc; }
    public String getcompany() { return null; }
    public String encode() { return null; }
}
