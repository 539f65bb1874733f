package com.brirolio.maplib;

import java.util.Date;

import org.json.JSONObject;

/** SKELETON */
public class PointSAVseine {
    public String STATUT, TYPE, SOUS_TYPE, MATIERE, ETAT, PROPRIETAIRE, GESTIONNAIRE, COUVERT, ACCES_PMR, GRATUIT;
    public int CAPACITE, NOMBRE;
    public Date DATE;
    public String SOURCE;
    public String photo, photo2, photo3;

    public PointSAVseine() { }
    public PointSAVseine(JSONObject json) { }
    public JSONObject createjson() { return new JSONObject(); }
}
