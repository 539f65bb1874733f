package com.brirolio.maplib;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TuilesTest {
    @Test
    public void latlngIsTheCornerOfTheClickedTile() {
        int[][] tiles = {{0, 0, 0}, {1, 1, 1}, {12, 2100, 1400}, {17, 66000, 47000}, {5, 31, 31}};
        for (int[] t : tiles) {
            LatLng corner = Tuiles.latlngtuiles(t[0], t[1], t[2]);
            // a point just inside the tile, through DivPro.onmapclicktuiles' formula
            double latitude = corner.latitude - 1e-7, longitude = corner.longitude + 1e-7;
            int zoom = t[0];
            int width = (int) Math.pow(2.0, zoom);
            int x = (int) (((longitude + 180) / 360) * width);
            double latrad = latitude * Math.PI / 180;
            int y = (int) (width * (1 - (Math.log(Math.tan(latrad) + 1 / Math.cos(latrad)) / Math.PI)) / 2);
            assertEquals(t[1], x);
            assertEquals(t[2], y);
        }
        assertEquals(85.0511, Tuiles.latlngtuiles(0, 0, 0).latitude, 1e-4);
        assertEquals(0, Tuiles.latlngtuiles(1, 1, 1).latitude, 1e-9);
    }
}
