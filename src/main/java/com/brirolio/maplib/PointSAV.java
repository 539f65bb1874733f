/*
 * Holds one survey point's fields and maps them one to one onto a JSON object with the same key
 * names. The JSONObject constructor reads each key, and createjson writes them back.
 */
package com.brirolio.maplib;

import org.json.JSONObject;

/** A Gironde survey (SAV) point, kept in the cmt as "#$" + Base64 of its JSON. */
public class PointSAV {
    public int type;
    public String suivi, typologie, nature, jalon, implantation, direction, etat, condimplant, dimension, gironde2;
    public String photo, photo2, photo3;

    public PointSAV() { }

    public PointSAV(JSONObject json) {
        // Both this test and PointX.get accept a null json, so new PointSAV(null) gives type 0 and
        // every string null.
        type = json == null ? 0 : json.optInt("type");
        suivi = PointX.get(json, "suivi");
        typologie = PointX.get(json, "typologie");
        nature = PointX.get(json, "nature");
        jalon = PointX.get(json, "jalon");
        implantation = PointX.get(json, "implantation");
        direction = PointX.get(json, "direction");
        etat = PointX.get(json, "etat");
        condimplant = PointX.get(json, "condimplant");
        dimension = PointX.get(json, "dimension");
        gironde2 = PointX.get(json, "gironde2");
        photo = PointX.get(json, "photo");
        photo2 = PointX.get(json, "photo2");
        photo3 = PointX.get(json, "photo3");
    }

    public JSONObject createjson() {
        JSONObject json = new JSONObject();
        // type is always written, even when it is 0.
        PointX.put(json, "type", type);
        // Null strings are skipped by putOpt, so they come back as null when read again.
        PointX.put(json, "suivi", suivi);
        PointX.put(json, "typologie", typologie);
        PointX.put(json, "nature", nature);
        PointX.put(json, "jalon", jalon);
        PointX.put(json, "implantation", implantation);
        PointX.put(json, "direction", direction);
        PointX.put(json, "etat", etat);
        PointX.put(json, "condimplant", condimplant);
        PointX.put(json, "dimension", dimension);
        PointX.put(json, "gironde2", gironde2);
        PointX.put(json, "photo", photo);
        PointX.put(json, "photo2", photo2);
        PointX.put(json, "photo3", photo3);
        return json;
    }
}
