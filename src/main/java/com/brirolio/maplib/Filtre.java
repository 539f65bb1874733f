package com.brirolio.maplib;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** SKELETON */
public class Filtre {
    public View view;
    public String title;
    public List<String> items = new ArrayList<>();
}
