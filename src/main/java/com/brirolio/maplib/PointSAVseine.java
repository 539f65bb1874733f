/*
 * Holds a Seine survey point and maps it to and from JSON. The string fields go through the KEYS
 * table, and the two counts and the date are handled one by one.
 */
package com.brirolio.maplib;

import java.util.Date;

import org.json.JSONObject;

/** A Seine survey point, kept in the cmt as "#${Seine}" + Base64 of its JSON (DATE as milliseconds). */
public class PointSAVseine {
    public String STATUT, TYPE, SOUS_TYPE, MATIERE, ETAT, PROPRIETAIRE, GESTIONNAIRE, COUVERT, ACCES_PMR, GRATUIT;
    public int CAPACITE, NOMBRE;
    public Date DATE;
    public String SOURCE;
    public String photo, photo2, photo3;

    /**
     * The order of these keys must match the arrays built at 265 and 276, because index i pairs a
     * key with a field.
     */
    private static final String[] KEYS = {"STATUT", "TYPE", "SOUS_TYPE", "MATIERE", "ETAT", "PROPRIETAIRE",
            "GESTIONNAIRE", "COUVERT", "ACCES_PMR", "GRATUIT", "SOURCE", "photo", "photo2", "photo3"};

    public PointSAVseine() { }

    public PointSAVseine(JSONObject json) {
        String[] v = new String[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) v[i] = PointX.get(json, KEYS[i]);
        STATUT = v[0]; TYPE = v[1]; SOUS_TYPE = v[2]; MATIERE = v[3]; ETAT = v[4]; PROPRIETAIRE = v[5];
        GESTIONNAIRE = v[6]; COUVERT = v[7]; ACCES_PMR = v[8]; GRATUIT = v[9]; SOURCE = v[10];
        photo = v[11]; photo2 = v[12]; photo3 = v[13];
        // With a null json the strings are already null, and this early return leaves CAPACITE and
        // NOMBRE at 0 and DATE null.
        if (json == null) return;
        CAPACITE = json.optInt("CAPACITE");
        NOMBRE = json.optInt("NOMBRE");
        // DATE is only set when the key exists; a present value that optLong cannot read as a
        // number gives 0, so Date(0).
        if (json.has("DATE")) DATE = new Date(json.optLong("DATE"));
    }

    public JSONObject createjson() {
        JSONObject json = new JSONObject();
        String[] v = {STATUT, TYPE, SOUS_TYPE, MATIERE, ETAT, PROPRIETAIRE, GESTIONNAIRE, COUVERT, ACCES_PMR,
                GRATUIT, SOURCE, photo, photo2, photo3};
        for (int i = 0; i < KEYS.length; i++) PointX.put(json, KEYS[i], v[i]);
        // Both counts are always written, even when they are 0.
        PointX.put(json, "CAPACITE", CAPACITE);
        PointX.put(json, "NOMBRE", NOMBRE);
        // The date is stored as epoch milliseconds and omitted when null, so the constructor
        // leaves it null.
        if (DATE != null) PointX.put(json, "DATE", DATE.getTime());
        return json;
    }
}
