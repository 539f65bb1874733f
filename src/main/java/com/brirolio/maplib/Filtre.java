package com.brirolio.maplib;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A POI filter of a walk: its title and allowed values (never empty); view is its row on the filters screen. */
public class Filtre {
    public View view;
    public String title = "Filtre";
    public List<String> items = new ArrayList<>();

    public Filtre() {
        items.add("item0");
    }
}
