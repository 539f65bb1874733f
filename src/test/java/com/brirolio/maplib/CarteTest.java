package com.brirolio.maplib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarteTest {
    @Test
    public void tileFileNames() {
        // a system below 0 has the tiles of the last one, OpenTopoMap
        assertEquals("tilesotm/tilet5#1#2.png", Carte.tilefile(false, -1, 5, 1, 2));
    }
}
