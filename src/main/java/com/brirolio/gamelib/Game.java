package com.brirolio.gamelib;

import android.app.Activity;

import com.brirolio.misclib.FileToZip;

import java.util.ArrayList;
import java.util.List;

/** SKELETON */
public class Game {
    public static Activity activity;
    public List<String> etiqlist = new ArrayList<>();

    public void load(String gpxname) { }
    public boolean isempty() { return true; }
    public void save(String gpxname, boolean gameok) { }
    public boolean isphoneformat() { return true; }
    public void extern_files(ArrayList<FileToZip> files, ArrayList<FileToZip> resefiles) { }
    public void copymedia(String newbase, String oldbase) { }
    public void init_etiqonlylist() { }
}
