package com.brirolio.maplib;

import java.util.ArrayList;
import java.util.List;

/** SKELETON */
public class GPXpref {
    public int nblevels;
    public String visuelfond;
    public String logo;
    public String navcolor = "#FF000000";
    public String menucolor = "#FF000000";
    public String textcolor = "#FF000000";
    public String brand;
    public String accroche;
    public Parcours parcours;
    public int modecarte;
    public List<Filtre> filtres = new ArrayList<>();
}
