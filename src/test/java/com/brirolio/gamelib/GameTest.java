package com.brirolio.gamelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirolio.misclib.FileToZip;
import com.brirolio.misclib.Misc;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    @Test
    public void labelsMediaSaveLoad() {
        Misc.activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).get();
        Misc.ecrirefichierexterne(Misc.givefile("walk.game"), "{\"labels\":[\"debut\",\"fin\"],\"media\":[\"m.jpg\"],\"phone\":false}");
        Misc.ecrirefichierexterne(Misc.givefile("walk/m.jpg"), "jpg");
        Game game = new Game();
        assertTrue(game.isempty());
        game.load("walk.gpx");
        assertFalse(game.isempty());
        assertFalse(game.isphoneformat());
        game.init_etiqonlylist();
        assertEquals(Arrays.asList("", "debut", "fin"), game.etiqlist);

        ArrayList<FileToZip> files = new ArrayList<>(), rese = new ArrayList<>();
        game.extern_files(files, rese);
        assertTrue(files.isEmpty());
        assertEquals(Misc.givefile("walk/m.jpg"), rese.get(0).file);
        assertNull(rese.get(0).name);

        // renaming the walk: saved under the new name (only with game rights), media copied
        game.save("tour.gpx", false);
        assertFalse(Misc.givefile("tour.game").exists());
        game.save("tour.gpx", true);
        game.copymedia("tour", "walk");
        assertEquals("jpg\n", Misc.lirefichierexterne(Misc.givefile("tour/m.jpg")));
        Game back = new Game();
        back.load("tour.gpx");
        back.init_etiqonlylist();
        assertEquals(game.etiqlist, back.etiqlist);
        files.clear();
        back.extern_files(files, null);
        assertEquals(Misc.givefile("tour/m.jpg"), files.get(0).file);

        // a walk without a game file, or with a broken one, has an empty game
        Misc.ecrirefichierexterne(Misc.givefile("bad.game"), "{labels");
        back.load("bad.gpx");
        assertTrue(back.isempty());
        back.load("none.gpx");
        back.init_etiqonlylist();
        assertEquals(Arrays.asList(""), back.etiqlist);
    }
}
