package com.brirolio.maplib;

import org.json.JSONObject;

/** SKELETON */
public class PointSAVpatrimoine {
    public String TYPE, SOUS_TYPE, CLASSEMENT, LABEL, NOM, COMMUNE;
    public String photo, photo2, photo3;

    public PointSAVpatrimoine() { }
    public PointSAVpatrimoine(JSONObject json) { }
    public JSONObject createjson() { return new JSONObject(); }
}
