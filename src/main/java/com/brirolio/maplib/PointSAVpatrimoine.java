/*
 * Holds a heritage survey point and maps its fields one to one onto a JSON object with the same
 * key names, in both directions.
 */
package com.brirolio.maplib;

import org.json.JSONObject;

/** A heritage ("Patrimoine") survey point, kept in the cmt as "#${Patrimoine}" + Base64 of its JSON. */
public class PointSAVpatrimoine {
    public String TYPE, SOUS_TYPE, CLASSEMENT, LABEL, NOM, COMMUNE;
    public String photo, photo2, photo3;

    public PointSAVpatrimoine() { }

    public PointSAVpatrimoine(JSONObject json) {
        // PointX.get gives null for a missing key or a null json, so new PointSAVpatrimoine(null)
        // leaves every field null.
        TYPE = PointX.get(json, "TYPE");
        SOUS_TYPE = PointX.get(json, "SOUS_TYPE");
        CLASSEMENT = PointX.get(json, "CLASSEMENT");
        LABEL = PointX.get(json, "LABEL");
        NOM = PointX.get(json, "NOM");
        COMMUNE = PointX.get(json, "COMMUNE");
        photo = PointX.get(json, "photo");
        photo2 = PointX.get(json, "photo2");
        photo3 = PointX.get(json, "photo3");
    }

    public JSONObject createjson() {
        JSONObject json = new JSONObject();
        // Null fields write no key, so reading the result back restores them as null.
        PointX.put(json, "TYPE", TYPE);
        PointX.put(json, "SOUS_TYPE", SOUS_TYPE);
        PointX.put(json, "CLASSEMENT", CLASSEMENT);
        PointX.put(json, "LABEL", LABEL);
        PointX.put(json, "NOM", NOM);
        PointX.put(json, "COMMUNE", COMMUNE);
        PointX.put(json, "photo", photo);
        PointX.put(json, "photo2", photo2);
        PointX.put(json, "photo3", photo3);
        return json;
    }
}
