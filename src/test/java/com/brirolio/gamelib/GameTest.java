package com.brirolio.gamelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirolio.misclib.FileToZip;
import com.brirolio.misclib.Misc;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    @Test
    public void phoneFormatMediaNoRightsAndBrokenFile() {
        Misc.activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).get();
        Misc.ecrirefichierexterne(Misc.givefile("walk.game"), "{\"labels\":[\"debut\",\"fin\"],\"media\":[\"m.jpg\"],\"phone\":true}");
        Game game = new Game();
        game.load("walk.gpx");
        // in phone format the media go into the walk's own zip
        ArrayList<FileToZip> files = new ArrayList<>();
        game.extern_files(files, null);
        assertEquals(Misc.givefile("walk/m.jpg"), files.get(0).file);
        // without game rights nothing is saved
        game.save("tour.gpx", false);
        assertFalse(Misc.givefile("tour.game").exists());
        // a broken game file gives an empty game
        Misc.ecrirefichierexterne(Misc.givefile("bad.game"), "{labels");
        game.load("bad.gpx");
        assertTrue(game.isempty());
    }
}
