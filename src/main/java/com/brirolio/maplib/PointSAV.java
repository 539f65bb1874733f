package com.brirolio.maplib;

import org.json.JSONObject;

/** SKELETON */
public class PointSAV {
    public int type;
    public String suivi, typologie, nature, jalon, implantation, direction, etat, condimplant, dimension, gironde2;
    public String photo, photo2, photo3;

    public PointSAV() { }
    public PointSAV(JSONObject json) { }
    public JSONObject createjson() { return new JSONObject(); }
}
