/*
 * Records a GPS walk as a GPX file named recordN.gpx. Each point is also added to
 * MainActivity.gpx, and the map is redrawn from it. initrecording creates the file and writes the
 * header. It then either copies the loaded track or clears it, writes a first point and reloads
 * the background trace. recordingpoint writes each later fix that is at least 8 m from the
 * previous one, adapts the assumed fix interval and adds up distance and duration. closerecording
 * writes the closing tags and makes a copy. All state is static, the constructor stores the
 * activity, and MainActivity.gpx and mGoogleApiClient must be ready before recording starts.
 */
package com.brirolio.gpx;

import android.location.Location;

import com.brirolio.gamelib.Game;
import com.brirolio.maplib.Carte;
import com.brirolio.maplib.GPX;
import com.brirolio.maplib.Waypoint;
import com.brirolio.misclib.Misc;
import com.google.android.gms.location.LocationServices;

import java.io.File;

public class Record {

    protected static MainActivity activity;

    protected static boolean recording;
    protected static boolean inpause; // pas d'enregistrement en pause
    /**
     * Time of the last map redraw in ms. Zero makes the next written point redraw at once.
     */
    private static long olddisplaytime;
    /**
     * Values of the last written point, used by recordingPOI to place a point of interest.
     */
    private static long oldtime;
    private static double oldalt;
    private static  double oldlon;
    private static  double oldlat;
    private static int nbrecording; // poinst déjà éneregistés depuis le demarrage
    protected static long begintime;// en millisecondes
    protected static long dureetotale; // en secondes
    protected static float distancetotale;
    /**
     * Assumed interval between fixes in ms, used to turn a step's distance into a speed. It starts
     * at 1000 and is kept between 500 and 2000.
     */
    private static long recordingtime;

    private static Location newLocation;
    /**
     * Last written location, also moved by a pause alert. It is null until the first point of a
     * recording.
     */
    private static Location oldLocation;
    private static Waypoint nearwpt; // un wpt proche de la position enregistré

    protected static File file;

    public Record(MainActivity activity) {
        Record.activity =activity;
        recording=false;
    }

    /**
     * With sametrace the loaded track is copied into the new file. Otherwise the map trace,
     * MainActivity.gpx and the Game all start empty.
     */
    public static void initrecording(boolean sametrace)  {
        recording=true;
        inpause=false;
        recordingtime=1000;
        nbrecording=0;
        oldLocation=null;
      oldtime=0;
        String filename="";
        // Takes the first of record1.gpx to record99.gpx that doesn't exist. If all of them exist,
        // the loop ends on record99.gpx, which is then written over.
        for (int i=1;i<100;i++) {
            filename="record"+i+".gpx";
            file = Misc.givefile(filename);
            if (!file.exists())
                break;
        }
        // Deleting gives a fresh file when the loop ended on record99.gpx. The calls below each
        // add one line to it.
        if (file.exists()) file.delete();
        Misc.ecrirefichierexterne(file, "<?xml version=\"1.0\"?>");
        Misc.ecrirefichierexterne(file, "<gpx version=\"3.00\" creator=\"AdelRando\">");
        Misc.ecrirefichierexterne(file, "<trk>");
        Misc.ecrirefichierexterne(file, "<name>Trace 1</name>");
        Misc.ecrirefichierexterne(file, "<trkseg>");
        if (sametrace) {
            // recopier la trace dans le fichier
            if (MainActivity.gpx.trk!=null && MainActivity.gpx.trk[0].seg!=null) {
                for (int t=0;t<MainActivity.gpx.trk.length;t++) {
                    if (MainActivity.gpx.trk[t].seg==null) continue;
                    if (MainActivity.gpx.trk[t].seg.length<1) continue;
                    for (int s=0;s<MainActivity.gpx.trk[t].seg.length;s++) {
                        if (MainActivity.gpx.trk[t].seg[s].wpt==null) continue;
                        if (MainActivity.gpx.trk[t].seg[s].wpt.length<=1) continue;
                        for (int w=0;w<MainActivity.gpx.trk[t].seg[s].wpt.length;w++)
                            MainActivity.gpx.trk[t].seg[s].wpt[w].save(Record.file,"trkpt");
                        break; // seulement le premier segment non vide
                    }
                }
            }
        } else {
            // A new recording starts from an empty trace, and gpx takes the recording's file name.
            Carte.freetrace(true);
            MainActivity.gpx.GPXnew();
            MainActivity.gpx.filename=filename;
            MainActivity.game=new Game();
            MainActivity.gpx.setwithgame(false);
        }
        // Zero lets the first point draw immediately. recordingpoint(null) then writes the last
        // known fix as the first point.
        olddisplaytime=0;
        recordingpoint(null);
        // The background name is passed by value, so initrecordback can clear Pref.gpxbackground
        // and then reload the same file.
        if (Pref.gpxbackground!=null) initrecordback(Pref.gpxbackground,false);
        nearwpt=null;
    }

    /**
     * With remove false, the current background is cleared first, and a null or empty name stops
     * there. With remove true, loading starts at once. A file that can't be read returns without
     * setting a background.
     */
    public static void initrecordback(String backfilename,boolean remove) {
        if (!remove) {
            Carte.removebacktrace();
            Carte.setgpxbackground(null);
            Pref.gpxbackground=null;
            if (backfilename==null) return;
            if (backfilename.isEmpty()) return;     }
        GPX gpx=new GPX(Record.activity);
        gpx.filename=backfilename;
        gpx.datagpx=Misc.lirefichierexterne(Misc.givefile(backfilename));
        if (gpx.datagpx==null) return;
        gpx.GPXload(null);
        Carte.setgpxbackground(gpx);
        Carte.displaybacktrace();
        // Storing the name lets Pref save it and initrecording reload it.
        Pref.gpxbackground=gpx.filename;
    }

    /**
     * The closing tags complete the GPX, then a copy is made with an xc prefix, e.g. record3.gpx
     * becomes xcrecord3.gpx. The background leaves the map, but Pref.gpxbackground keeps its name.
     */
    public static void closerecording() {
        if (!recording) return;
        Misc.ecrirefichierexterne(file, "</trkseg>");
        Misc.ecrirefichierexterne(file, "</trk>");
        Misc.ecrirefichierexterne(file, "</gpx>");
        Misc.copyfile(file,Misc.givefile("xc"+file.getName()));
        recording=false;
        Carte.removebacktrace();
        Carte.setgpxbackground(null);
    }

    public static int getnbrecording() {
        return nbrecording;
    }

    public static void continuerecording() {
        recordingpoint(null);
    }

    public static boolean isrecording() {
        return recording;
    }

    public static boolean isinpause() {
        return inpause;
    }

    public static void setinpause(boolean inpause) {
        Record.inpause = inpause;
    }

    /**
     * Needs at least one written point. The waypoint takes that point's position and time rather
     * than a fresh fix, and its redraw restarts the 5 s throttle.
     */
    public static void recordingPOI(Waypoint wpt) {
        if (!recording) return;
        if (oldLocation==null) return;
        wpt.latitude=oldlat;
        wpt.longitude=oldlon;
        wpt.altitude=oldalt;
        wpt.timestamp=oldtime;
        wpt.save(Record.file,"trkpt");
        MainActivity.gpx.ajoutwaypoint(wpt);
        Carte.freetrace(true);
        MainActivity.gpx.drawtraces(false,false,true);
        olddisplaytime=System.currentTimeMillis();
    }

    public static Waypoint getnearwpt() {
        if (nearwpt==null) return null;
        // Returns a new Waypoint filled by copyfrom instead of the stored one.
        Waypoint wpt=new Waypoint(null);
        wpt.copyfrom(nearwpt,true);
        return wpt;
    }

    public static void recordingpoint(final Location newloc) {
        if (!recording) return;
        // Without an argument, the last known fix from the fused provider is used. No fix means
        // nothing is recorded.
        if (newloc==null)
            newLocation = LocationServices.FusedLocationApi.getLastLocation(MainActivity.mGoogleApiClient);
        else newLocation=newloc;
        if (newLocation==null) return;
        // While paused nothing is written. Moving more than 50 m from oldLocation plays a sound
        // and moves oldLocation to the current fix, so the next alert needs another 50 m.
        if (inpause) {
            if (oldLocation != null) {
                if (Math.round(newLocation.distanceTo(oldLocation)) > 50) { // plus de 50m de distance
                    Misc.lanceson("ajout.mp3", true);
                    oldLocation = newLocation;
                    activity.restoreActionBar();
                }
            }
            return;
        }
        // The distance is rounded, so a step of 7.4 m is skipped and one of 7.6 m is recorded.
        if (oldLocation!=null) {
            //Si on est trop près du point antérieur on n'enregistre pas
            if (Math.round(newLocation.distanceTo(oldLocation)) < 8) {
                activity.restoreActionBar();
                return;
            }
        }

        // nearwpt is refreshed only while a background trace is loaded.
        if (Carte.getgpxbackground()!=null)
            nearwpt=Carte.getgpxbackground().nearpoint(newLocation,20);

        Waypoint wpt=new Waypoint(null);
        wpt.latitude= newLocation.getLatitude();
        wpt.longitude=newLocation.getLongitude();
        wpt.altitude= newLocation.getAltitude();
        wpt.timestamp=newLocation.getTime();

        wpt.save(Record.file,"trkpt");

        MainActivity.gpx.ajoutwaypoint(wpt);

        // Every point is written and added, but the map is redrawn at most once every 5 s.
        if (olddisplaytime==0 || (System.currentTimeMillis()>olddisplaytime+5000)) {
            Carte.freetrace(true);
            MainActivity.gpx.drawtraces(false, false, false);
            olddisplaytime = System.currentTimeMillis();
        }
        // Kept for recordingPOI.
        oldlat=wpt.latitude;
        oldlon=wpt.longitude;
        oldalt=wpt.altitude;
        oldtime=wpt.timestamp;

        nbrecording++;
        // The first point only sets begintime and zeroes the totals. Later points update the
        // interval, distance and duration.
        if (nbrecording>1) {
            if (oldLocation!=null) {
                //calcul de la vitesse en supposant le point suivant à la même distance
                long speed = Math.round(newLocation.distanceTo(oldLocation)) *1000/recordingtime; // en m/s
                //l'interval entre points est telle qu'on enregistre un point tous les 10m
                if (speed==0) recordingtime=2000; else {
                    // Aims at one point per 10 m, using integer division. 12 m over 1000 ms gives
                    // 12 m/s and 833 ms. 30 m gives 333, raised to 500. 8 m over 2000 ms gives 4
                    // m/s and 2500, cut to 2000.
                    recordingtime = 1000 * 10 / speed;
                    if (recordingtime < 500) recordingtime = 500;
                    if (recordingtime > 2000) recordingtime = 2000;
                }
                // Unrounded metres are summed here, unlike the rounded value used for speed.
                distancetotale += newLocation.distanceTo(oldLocation);
            } else {
                recordingtime = 1000;
            }
            // Whole seconds since the first point, truncated, e.g. 125400 ms gives 125.
            dureetotale = (wpt.timestamp - begintime) / 1000;
        }  else {
            dureetotale=0;
            distancetotale=0;
            begintime=wpt.timestamp;
        }
        // Updated only after a write, so the 8 m test measures from the last written point or the
        // last pause alert.
        oldLocation =newLocation;
        activity.restoreActionBar();
    }
}
