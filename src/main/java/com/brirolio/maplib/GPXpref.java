/*
 * Holds a walk's display settings, route record and filter lists, and turns them into JSON text
 * and back. tojson writes each field and skips nulls, then adds the nested route object and an
 * array of {title, items} filters. fromjson parses that text and rebuilds a new instance, where
 * each missing or unreadable key keeps the default from the field initialisers.
 */
package com.brirolio.maplib;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Settings of a walk stored in its GPX file (JSON in metadata/extensions): preparation, colours, route record, filters. */
public class GPXpref {
    public int nblevels = 3;
    public String visuelfond;
    public String logo;
    /**
     * These colour strings are also the fallbacks that fromjson passes to optString.
     */
    public String navcolor = "#FF000000";
    public String menucolor = "#FF000000";
    public String textcolor = "#FF000000";
    public String brand;
    public String accroche;
    public Parcours parcours;
    /** Tile system of the prepared map (a Carte.mode_carte value), -1 for none. */
    public int modecarte = -1;
    /**
     * Starts empty, so it is never null; fromjson only appends to it.
     */
    public List<Filtre> filtres = new ArrayList<>();

    String tojson() {
        JSONObject json = new JSONObject();
        // PointX.put goes through putOpt, so a null field such as brand writes no key; fromjson
        // then reads it back as null through PointX.get.
        PointX.put(json, "nblevels", nblevels);
        PointX.put(json, "visuelfond", visuelfond);
        PointX.put(json, "logo", logo);
        PointX.put(json, "navcolor", navcolor);
        PointX.put(json, "menucolor", menucolor);
        PointX.put(json, "textcolor", textcolor);
        PointX.put(json, "brand", brand);
        PointX.put(json, "accroche", accroche);
        PointX.put(json, "modecarte", modecarte);
        // The route is nested as an object with Parcours' capitalised keys and is read back by new
        // Parcours(jp) in fromjson.
        if (parcours != null) PointX.put(json, "parcours", parcours.tojson());
        JSONArray a = new JSONArray();
        for (Filtre f : filtres) {
            JSONObject jf = new JSONObject();
            PointX.put(jf, "title", f.title);
            PointX.put(jf, "items", new JSONArray(f.items));
            a.put(jf);
        }
        PointX.put(json, "filtres", a);
        return json.toString();
    }

    /** Reads tojson's text; missing or bad values keep their defaults. */
    static GPXpref fromjson(String text) {
        GPXpref p = new GPXpref();
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (Exception e) {
            // Any exception from parsing gives a default instance instead of propagating.
            return p;
        }
        p.nblevels = json.optInt("nblevels", p.nblevels);
        // PointX.get returns null for an absent key, where optString would give "", so optional
        // texts stay null after a round trip.
        p.visuelfond = PointX.get(json, "visuelfond");
        p.logo = PointX.get(json, "logo");
        p.navcolor = json.optString("navcolor", p.navcolor);
        p.menucolor = json.optString("menucolor", p.menucolor);
        p.textcolor = json.optString("textcolor", p.textcolor);
        p.brand = PointX.get(json, "brand");
        p.accroche = PointX.get(json, "accroche");
        p.modecarte = json.optInt("modecarte", p.modecarte);
        JSONObject jp = json.optJSONObject("parcours");
        if (jp != null) p.parcours = new Parcours(jp);
        JSONArray a = json.optJSONArray("filtres");
        // The null test in the loop condition covers a missing or non-array "filtres" key.
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject jf = a.optJSONObject(i);
            // Elements that are not objects are skipped, so they create no Filtre.
            if (jf == null) continue;
            Filtre f = new Filtre();
            f.title = jf.optString("title", f.title);
            JSONArray items = jf.optJSONArray("items");
            // Only a non-empty array replaces the items that new Filtre() starts with. For
            // example, "items": [] or no key keeps those defaults.
            if (items != null && items.length() > 0) {
                f.items.clear();
                for (int j = 0; j < items.length(); j++) f.items.add(items.optString(j));
            }
            p.filtres.add(f);
        }
        return p;
    }
}
