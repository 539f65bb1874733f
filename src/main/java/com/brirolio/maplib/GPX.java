package com.brirolio.maplib;

import android.app.Activity;
import android.location.Location;

import com.brirolio.misclib.FileToZip;
import com.brirolio.misclib.ParamRunnable;

import java.io.File;
import java.util.ArrayList;

/** SKELETON */
public class GPX {
    public static class Track {
        public Segment[] seg;
    }

    public static class Segment {
        public Waypoint[] wpt;
        public double distancetotale;
        public double deniveleetotale;
    }

    public String filename;
    public String datagpx;
    public String desc;
    public Thread thread;
    public GPXpref pref;
    public Track[] trk;
    public Waypoint[] poi;
    public int memoi, memoj, memok;
    public int nbtile;
    public int zoommax;

    public GPX(Activity activity) { }
    public void GPXnew() { }
    public boolean GPXload(Object x) { return false; }
    public String GPXprepare(Tuiles tuiles, ArrayList<FileToZip> files, ArrayList<FileToZip> resefiles, ParamRunnable cb) { return null; }
    public void GPXreduce() { }
    public void savegpxthread(boolean b) { }
    public void GPXaltitudes() { }
    public File GPXfindfile(String name) { return null; }
    public void setwithsav(boolean b) { }
    public void setwithgame(boolean b) { }
    public void ajoutpoi(Waypoint w, boolean a, boolean b) { }
    public void ajoutwaypoint(Waypoint w) { }
    public void drawtraces(boolean a, boolean b, boolean c) { }
    public Waypoint nearpoint(Location loc, int metres) { return null; }
    public Waypoint getdepart() { return null; }
    public boolean hastrack() { return false; }
    public boolean hasfilters() { return false; }
    public int nbtiles(int nblevels) { return nblevels; }
}
