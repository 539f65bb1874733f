package com.brirolio.maplib;

/** An entry of the tile index (Tuiles): a tile with its levels, known by its name "<pfx><zoom>#<x>#<y>". */
public class Tuile {
    String name;
    /** Number of sub-tile levels under the tile. */
    public int level;
    /** The tile zip exists on the cloud. */
    public boolean existfile;
    /** Tiles still missing. */
    public int bad;

    /** Takes the name from a cloud listing entry such as "osm12#2100#1400.zip#51200" (a leading path is dropped). */
    public void parsetuileszip(String entry) {
        name = entry.substring(entry.lastIndexOf('/') + 1, entry.lastIndexOf(".zip"));
    }
}
