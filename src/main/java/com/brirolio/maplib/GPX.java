package com.brirolio.maplib;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.brirolio.misclib.FileToZip;
import com.brirolio.misclib.Misc;
import com.brirolio.misclib.ParamRunnable;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

/**
 * A walk in a GPX 1.1 file: tracks of segments of points, POIs (wpt), a description and its GPXpref
 * (metadata/desc and metadata/extensions/gpxpref holding the GPXpref JSON). It also reads the files that
 * Record writes (one trkpt a line, closing tags added at the end).
 */
public class GPX {
    public static class Track {
        public String name;
        public Segment[] seg;
    }

    public static class Segment {
        public Waypoint[] wpt;
        /** Length in metres. */
        public double distancetotale;
        /** Positive elevation gain in metres. */
        public double deniveleetotale;

        void totals() {
            distancetotale = 0;
            deniveleetotale = 0;
            for (int i = 1; i < wpt.length; i++) {
                distancetotale += distance(wpt[i - 1], wpt[i]);
                if (wpt[i].altitude > wpt[i - 1].altitude) deniveleetotale += wpt[i].altitude - wpt[i - 1].altitude;
            }
        }
    }

    public String filename;
    public String datagpx;
    public String desc;
    public Thread thread;
    /** A file without settings gets the defaults; null once GPXload returns false. */
    public GPXpref pref = new GPXpref();
    public Track[] trk;
    public Waypoint[] poi;
    public int memoi, memoj, memok;
    public int nbtile;
    public int zoommax;

    private boolean withsav, withgame;

    public GPX(Activity activity) { }

    public void GPXnew() {
        datagpx = null;
        desc = null;
        pref = new GPXpref();
        trk = null;
        poi = null;
        memoi = memoj = memok = 0;
        withsav = withgame = false;
    }

    /** Parses datagpx into desc, pref, trk and poi; false, with pref null, when the text is missing or breaks off (what was read is kept). */
    public boolean GPXload(Object x) {
        desc = null;
        pref = new GPXpref();
        trk = null;
        poi = null;
        List<Track> tracks = new ArrayList<>();
        List<Segment> segs = null;
        List<Waypoint> pts = null;
        List<Waypoint> pois = new ArrayList<>();
        Waypoint w = null;
        String trkname = null;
        boolean ok = datagpx != null;
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(new StringReader(datagpx));
            for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                String tag = p.getName();
                if (ev == XmlPullParser.START_TAG) {
                    if (tag.equals("trk")) segs = new ArrayList<>();
                    else if (tag.equals("trkseg")) pts = new ArrayList<>();
                    else if (tag.equals("trkpt") || tag.equals("wpt")) {
                        w = new Waypoint(null);
                        w.latitude = Double.parseDouble(p.getAttributeValue(null, "lat"));
                        w.longitude = Double.parseDouble(p.getAttributeValue(null, "lon"));
                    } else if (tag.equals("link") && w != null) w.link = p.getAttributeValue(null, "href");
                    else if (tag.equals("gpxpref")) pref = GPXpref.fromjson(p.nextText());
                    else if (tag.equals("desc") && w == null && segs == null) desc = p.nextText();
                    else if (tag.equals("name") && w == null && segs != null) trkname = p.nextText();
                    else if (w != null) {
                        if (tag.equals("ele")) w.altitude = Double.parseDouble(p.nextText().trim());
                        else if (tag.equals("time")) w.settime(p.nextText());
                        else if (tag.equals("name")) w.name = p.nextText();
                        else if (tag.equals("desc")) w.desc = p.nextText();
                        else if (tag.equals("cmt")) w.cmt = p.nextText();
                        else if (tag.equals("picto")) w.picto = p.nextText();
                        else if (tag.equals("typeinfo")) w.typeinfo = Integer.parseInt(p.nextText().trim());
                    }
                } else if (ev == XmlPullParser.END_TAG) {
                    if (tag.equals("trkpt") && w != null) {
                        if (pts == null) pts = new ArrayList<>();
                        pts.add(w);
                        w = null;
                    } else if (tag.equals("wpt") && w != null) {
                        pois.add(w);
                        w = null;
                    } else if (tag.equals("trkseg") || tag.equals("trk")) {
                        segs = endsegment(segs, pts);
                        pts = null;
                        if (tag.equals("trk")) {
                            endtrack(tracks, segs, trkname);
                            segs = null;
                            trkname = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ok = false;
        }
        endtrack(tracks, endsegment(segs, pts), trkname);
        if (!ok) pref = null;
        if (!tracks.isEmpty()) trk = tracks.toArray(new Track[0]);
        if (!pois.isEmpty()) poi = pois.toArray(new Waypoint[0]);
        return ok;
    }

    private static List<Segment> endsegment(List<Segment> segs, List<Waypoint> pts) {
        if (pts == null) return segs;
        if (segs == null) segs = new ArrayList<>();
        Segment s = new Segment();
        s.wpt = pts.toArray(new Waypoint[0]);
        s.totals();
        segs.add(s);
        return segs;
    }

    private static void endtrack(List<Track> tracks, List<Segment> segs, String name) {
        if (segs == null) return;
        Track t = new Track();
        t.name = name;
        t.seg = segs.toArray(new Segment[0]);
        tracks.add(t);
    }

    /** The GPX 1.1 text of the walk. */
    String gpxtext() {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        s.append("<gpx version=\"1.1\" creator=\"com.brirolio.gpx\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n<metadata>");
        Waypoint.element(s, "desc", desc);
        s.append("<extensions>");
        Waypoint.element(s, "gpxpref", pref.tojson());
        s.append("</extensions></metadata>\n");
        if (poi != null) for (Waypoint w : poi) s.append(w.toxml("wpt")).append('\n');
        if (trk != null) for (Track t : trk) {
            s.append("<trk>");
            Waypoint.element(s, "name", t.name);
            s.append('\n');
            if (t.seg != null) for (Segment g : t.seg) {
                s.append("<trkseg>\n");
                if (g.wpt != null) for (Waypoint w : g.wpt) s.append(w.toxml("trkpt")).append('\n');
                s.append("</trkseg>\n");
            }
            s.append("</trk>\n");
        }
        return s.append("</gpx>\n").toString();
    }

    private void write() {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(Misc.givefile(filename)), StandardCharsets.UTF_8)) {
            out.write(gpxtext());
        } catch (Exception e) {
            // an unwritable file leaves the old one
        }
    }

    /** Builds the upload zip (base name + ".zip") on a thread and returns its name at once; cb runs on the UI thread once it is written. */
    public String GPXprepare(final Tuiles tuiles, final ArrayList<FileToZip> files, final ArrayList<FileToZip> resefiles, final ParamRunnable cb) {
        final String name = base() + ".zip";
        new Thread(new Runnable() {
            public void run() {
                write();
                List<FileToZip> list = new ArrayList<>();
                list.add(new FileToZip(Misc.givefile(filename), null));
                if (withgame) list.add(new FileToZip(Misc.givefile(base() + ".game"), null));
                List<String> media = new ArrayList<>();
                media.add(pref.visuelfond);
                media.add(pref.logo);
                for (Waypoint w : points(false)) media.addAll(w.medianames(withsav));
                for (String m : media)
                    if (m != null && !m.startsWith("http") && GPXfindfile(m) != null) list.add(new FileToZip(GPXfindfile(m), null));
                list.addAll(files);
                if (pref.modecarte >= 0) {
                    int levels = nbtiles(pref.nblevels);
                    for (int z = zoommax - levels + 1; z <= zoommax; z++) {
                        int[] b = tilebox(z);
                        for (int x = b[0]; x <= b[1]; x++)
                            for (int y = b[2]; y <= b[3]; y++) {
                                tuiles.loadtuile(pref.modecarte, z, x, y);
                                list.add(new FileToZip(Misc.givefile(Carte.tilefile(false, pref.modecarte, z, x, y)), null));
                            }
                    }
                }
                Set<String> seen = new HashSet<>();
                List<FileToZip> zip = new ArrayList<>();
                for (FileToZip f : list) if (f.file != null && seen.add(f.file.getAbsolutePath())) zip.add(f);
                Misc.zip(zip, "/", name);
                if (resefiles != null && !resefiles.isEmpty()) Misc.zip(resefiles, "/", name + "x");
                Misc.closeprogressdialog();
                new Handler(Looper.getMainLooper()).post(cb);
            }
        }).start();
        return name;
    }

    /** Drops the track points that add nothing: within 5 m of the last kept point, or within 1 m of the line (altitude included) to the next one. Named or commented points, first and last stay. */
    public void GPXreduce() {
        if (trk == null) return;
        for (Track t : trk) {
            if (t.seg == null) continue;
            for (Segment g : t.seg) {
                if (g.wpt == null || g.wpt.length < 3) continue;
                List<Waypoint> kept = new ArrayList<>();
                kept.add(g.wpt[0]);
                for (int i = 1; i < g.wpt.length - 1; i++) {
                    Waypoint a = kept.get(kept.size() - 1), w = g.wpt[i];
                    if (w.name != null || w.cmt != null || (distance(a, w) >= 5 && offline(a, w, g.wpt[i + 1]) >= 1))
                        kept.add(w);
                }
                kept.add(g.wpt[g.wpt.length - 1]);
                g.wpt = kept.toArray(new Waypoint[0]);
                g.totals();
            }
        }
    }

    /** Writes the GPX file on a thread, then closes the progress dialog. */
    public void savegpxthread(boolean b) {
        new Thread(new Runnable() {
            public void run() {
                write();
                Misc.closeprogressdialog();
            }
        }).start();
    }

    /** Recomputes the segment totals from the points' own altitudes, then saves. */
    public void GPXaltitudes() {
        if (trk != null)
            for (Track t : trk)
                if (t.seg != null) for (Segment g : t.seg) if (g.wpt != null) g.totals();
        savegpxthread(true);
    }

    /** A media file beside the GPX or under images/; null when absent. */
    public File GPXfindfile(String name) {
        return findfile(filename, name);
    }

    static File findfile(String gpxname, String name) {
        if (name == null || name.isEmpty()) return null;
        String dir = gpxname != null && gpxname.contains("/") ? gpxname.substring(0, gpxname.lastIndexOf('/') + 1) : "";
        for (String n : new String[] {dir + name, "images/" + name}) {
            File f = Misc.givefile(n);
            if (f != null && f.isFile()) return f;
        }
        return null;
    }

    /** The zip also holds the survey points' photos. */
    public void setwithsav(boolean b) {
        withsav = b;
    }

    /** The zip also holds the game file (base name + ".game"). */
    public void setwithgame(boolean b) {
        withgame = b;
    }

    public void ajoutpoi(Waypoint w, boolean a, boolean b) {
        int n = poi == null ? 0 : poi.length;
        Waypoint[] p = new Waypoint[n + 1];
        if (n > 0) System.arraycopy(poi, 0, p, 0, n);
        p[n] = w;
        poi = p;
    }

    /** Appends a point to the last segment of the last track, making them when needed. */
    public void ajoutwaypoint(Waypoint w) {
        if (trk == null || trk.length == 0) trk = new Track[] {new Track()};
        Track t = trk[trk.length - 1];
        if (t.seg == null || t.seg.length == 0) {
            t.seg = new Segment[] {new Segment()};
            t.seg[0].wpt = new Waypoint[0];
        }
        Segment g = t.seg[t.seg.length - 1];
        int n = g.wpt == null ? 0 : g.wpt.length;
        Waypoint[] p = new Waypoint[n + 1];
        if (n > 0) System.arraycopy(g.wpt, 0, p, 0, n);
        p[n] = w;
        g.wpt = p;
        if (n > 0) {
            g.distancetotale += distance(p[n - 1], w);
            if (w.altitude > p[n - 1].altitude) g.deniveleetotale += w.altitude - p[n - 1].altitude;
        }
    }

    /** Hands each segment's trace and each POI (wpt, or a named track point) to the map. */
    public void drawtraces(boolean a, boolean b, boolean c) {
        if (trk != null)
            for (Track t : trk) {
                if (t.seg == null) continue;
                for (Segment g : t.seg) {
                    if (g.wpt == null || g.wpt.length == 0) continue;
                    List<LatLng> line = new ArrayList<>();
                    for (Waypoint w : g.wpt) line.add(new LatLng(w.latitude, w.longitude));
                    Carte.drawtrace(line, Color.RED);
                }
            }
        for (Waypoint w : points(true)) Carte.drawpoi(new LatLng(w.latitude, w.longitude), w.name, w.displaypicto(this));
    }

    /** The nearest POI (wpt, or a named track point) within metres of loc, or null. */
    public Waypoint nearpoint(Location loc, int metres) {
        Waypoint near = null;
        double best = metres;
        float[] d = new float[1];
        for (Waypoint w : points(true)) {
            Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), w.latitude, w.longitude, d);
            if (d[0] <= best) {
                best = d[0];
                near = w;
            }
        }
        return near;
    }

    /** First point of the first segment, or null. */
    public Waypoint getdepart() {
        return hastrack() ? trk[0].seg[0].wpt[0] : null;
    }

    public boolean hastrack() {
        return trk != null && trk.length > 0 && trk[0].seg != null && trk[0].seg.length > 0
                && trk[0].seg[0].wpt != null && trk[0].seg[0].wpt.length > 0;
    }

    public boolean hasfilters() {
        return pref != null && pref.filtres != null && !pref.filtres.isEmpty();
    }

    /**
     * Top zoom = the deepest level (at most 18) where the walk's area fits in 2 x 2 tiles; sets zoommax to
     * top + levels - 1 (levels reduced so that it stays at most 18) and nbtile to the tiles of those levels.
     */
    public int nbtiles(int nblevels) {
        int top = 18;
        while (top > 0 && count(tilebox(top)) > 4) top--;
        int levels = Math.max(1, Math.min(nblevels, 18 - top + 1));
        zoommax = top + levels - 1;
        nbtile = 0;
        if (!points(false).isEmpty())
            for (int z = top; z <= zoommax; z++) nbtile += count(tilebox(z));
        return levels;
    }

    private static int count(int[] b) {
        return (b[1] - b[0] + 1) * (b[3] - b[2] + 1);
    }

    /** {xmin, xmax, ymin, ymax} of the tiles covering the track and POIs at zoom z. */
    private int[] tilebox(int z) {
        int[] b = {Integer.MAX_VALUE, -1, Integer.MAX_VALUE, -1};
        int width = 1 << z;
        for (Waypoint w : points(false)) {
            int x = Math.min(width - 1, Math.max(0, (int) ((w.longitude + 180) / 360 * width)));
            double latrad = w.latitude * Math.PI / 180;
            int y = (int) (width * (1 - (Math.log(Math.tan(latrad) + 1 / Math.cos(latrad)) / Math.PI)) / 2);
            y = Math.min(width - 1, Math.max(0, y));
            b[0] = Math.min(b[0], x);
            b[1] = Math.max(b[1], x);
            b[2] = Math.min(b[2], y);
            b[3] = Math.max(b[3], y);
        }
        return b[1] < 0 ? new int[] {0, -1, 0, -1} : b;
    }

    /** POIs then track points; with onlypoi, the track points that carry a name. */
    private List<Waypoint> points(boolean onlypoi) {
        List<Waypoint> l = new ArrayList<>();
        if (poi != null) for (Waypoint w : poi) l.add(w);
        if (trk != null)
            for (Track t : trk)
                if (t.seg != null) for (Segment g : t.seg)
                    if (g.wpt != null) for (Waypoint w : g.wpt) if (!onlypoi || w.name != null) l.add(w);
        return l;
    }

    private String base() {
        return filename.endsWith(".gpx") ? filename.substring(0, filename.length() - 4) : filename;
    }

    static double distance(Waypoint a, Waypoint b) {
        float[] d = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, d);
        return d[0];
    }

    /** Distance in metres from w to the line a-c, altitude included (a local flat approximation). */
    private static double offline(Waypoint a, Waypoint w, Waypoint c) {
        double k = Math.cos(Math.toRadians(a.latitude)) * 111320, m = 111320;
        double cx = (c.longitude - a.longitude) * k, cy = (c.latitude - a.latitude) * m, cz = c.altitude - a.altitude;
        double wx = (w.longitude - a.longitude) * k, wy = (w.latitude - a.latitude) * m, wz = w.altitude - a.altitude;
        double len = Math.sqrt(cx * cx + cy * cy + cz * cz);
        if (len == 0) return Math.sqrt(wx * wx + wy * wy + wz * wz);
        double px = cy * wz - cz * wy, py = cz * wx - cx * wz, pz = cx * wy - cy * wx;
        return Math.sqrt(px * px + py * py + pz * pz) / len;
    }
}
