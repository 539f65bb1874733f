package com.brirolio.gpx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import replacement.ReplacementServer;

/**
 * The start command (README): the replacement server runs, gpx.server points at it, MainActivity starts
 * with the example account, preferences and walk, and the screen is written to a PNG
 * (-Dout=..., target/screenshot.png by default), after a click on the entry -Dentry=... if given. Not a test: its name keeps it out of mvn test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Screenshot {
    @Test
    public void shoot() throws Exception {
        ReplacementServer server = ReplacementServer.start(new File("target/server"));
        System.setProperty("gpx.server", server.base());
        try {
            MainActivity a = Start.withexample();
            if (System.getProperty("entry") != null) Start.entry(a, System.getProperty("entry"));
            ShadowLooper.idleMainLooper();
            View v = a.getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            try (FileOutputStream f = new FileOutputStream(System.getProperty("out", "target/screenshot.png"))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, f);
            }
        } finally {
            server.stop();
        }
    }
}
