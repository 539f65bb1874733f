/*
 * Drives Photo's still and movie capture on the emulated cameras. takepicture adds its views to a
 * base layout and switches between a back camera at 90 degrees and a front one at 0. A shot merges
 * the overlay into the saved JPEG and copies it to the public pictures folder; cancel returns to
 * preview, and valid calls the callback and empties the layout. takemovie starts and stops with
 * one button, then moves the file to the public movies folder, and an empty name closes the camera
 * at once.
 */
package com.brirolio.misclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {
    private Activity a;
    private FrameLayout base;
    /**
     * Counts calls of fin; each finished capture adds one.
     */
    private int done;

    private final ParamRunnable fin = new ParamRunnable(null) {
        public void run() {
            done++;
        }
    };

    @Before
    public void setUp() {
        a = Robolectric.buildActivity(Activity.class).setup().get();
        Misc.activity = a;
        // Built before any static Photo call in each test; the instance itself is not kept.
        new Photo(a);
        base = new FrameLayout(a);
        // Declares a camera feature so the package manager reports one.
        shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Camera 0 faces back (facing 0) at 90 * (1 - 0) = 90 degrees; camera 1 faces front
        // (facing 1) at 0 degrees.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = 90 * (1 - id);
            ShadowCamera.addCameraInfo(id, info);
            Camera c = Camera.open(id);
            Camera.Parameters p = c.getParameters();
            // Both cameras offer only auto and continuous-video focus.
            shadowOf(p).setSupportedFocusModes("auto", "continuous-video");
            c.release();
        }
    }

    private static Bitmap plain(int w, int h, int colour) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        return b;
    }

    private void idle() {
        // Runs main-looper work due within the next 400 ms, such as what follows a shot.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void takepictureShootsWithOverlayCancelsAndValidates() {
        ImageView shoot = new ImageView(a), sw = new ImageView(a), valid = new ImageView(a), cancel = new ImageView(a), over = new ImageView(a);
        Bitmap o = plain(10, 10, Color.TRANSPARENT);
        // The left half (x 0 to 4) is red and the rest transparent, so the merged shot should be
        // red on the left and the photo's blue on the right.
        for (int x = 0; x < 5; x++) for (int y = 0; y < 10; y++) o.setPixel(x, y, Color.RED);
        Misc.ecrirebitmap("images/over.png", o);
        Photo.takepicture(a, 640, 480, shoot, sw, valid, cancel, over, Misc.givefile("images/over.png"), base, "#photo.jpg", fin);
        // takepicture puts four views into base.
        assertEquals(4, base.getChildCount());
        sw.performClick();
        // One click moves from camera 0 to camera 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // the back camera is mounted at 90 degrees, the front one at 0: its preview is not turned
        assertEquals(640 + "x" + 480, Photo.getwidth() + "x" + Photo.getheight());
        assertNotNull(Photo.getpreview().getParent());

        shoot.performClick();
        // Robolectric's camera hands an empty JPEG to the callback: the test puts a real shot in its place.
        Misc.ecrirebitmap("#photo.jpg", plain(64, 48, Color.BLUE));
        idle();
        Bitmap shot = Misc.loadbitmap(Misc.givefile("#photo.jpg"));
        assertEquals(64, shot.getWidth());
        // The 10-pixel overlay scaled to 64 wide covers x below 32 with red, so (5,20) should be
        // red and (60,20) the photo's blue.
        assertTrue(Color.red(shot.getPixel(5, 20)) > 200 && Color.blue(shot.getPixel(5, 20)) < 60);
        assertTrue(Color.blue(shot.getPixel(60, 20)) > 200 && Color.red(shot.getPixel(60, 20)) < 60);
        File pub = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "#photo.jpg");
        // The public copy must have the same length as the private file.
        assertEquals(Misc.givefile("#photo.jpg").length(), pub.length());
        assertTrue(valid.getParent() == base && cancel.getParent() == base);

        cancel.performClick();
        // Cancel removes the valid button and keeps the preview, on the same camera.
        assertTrue(valid.getParent() == null && Photo.getpreview().getParent() != null);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        shoot.performClick();
        Misc.ecrirebitmap("#photo.jpg", plain(64, 48, Color.BLUE));
        idle();
        // Valid calls fin once and removes every view from base.
        valid.performClick();
        assertEquals(1, done);
        assertEquals(0, base.getChildCount());
    }

    @Test
    public void takemovieRecordsThenMovesTheFile() {
        ImageView record = new ImageView(a), stop = new ImageView(a);
        Photo.takemovie(a, 640, 480, record, stop, base, "clip.mp4", fin);
        // The first click starts recording and shows stop.
        record.performClick();
        assertTrue(stop.getParent() == base);
        // Robolectric's recorder writes nothing: the test writes the recording.
        Misc.ecrirefichierbinaire("clip.mp4", new byte[] {1, 2, 3, 4});
        // A second click on the same view stops recording and moves the file.
        record.performClick();
        File moved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "clip.mp4");
        assertEquals(4, moved.length());
        assertFalse(Misc.givefile("clip.mp4").exists());
        // fin is only counted after the looper has run.
        idle();
        assertEquals(1, done);
        assertEquals(0, base.getChildCount());
        // continuous-video alone is supported: the focus mode stays one the camera has
        Camera.Parameters p = Camera.open(0).getParameters();
        assertTrue(p.getSupportedFocusModes().contains(p.getFocusMode()));
    }

    @Test
    public void anEmptyNameClosesTheCameraAndItsViews() {
        ImageView shoot = new ImageView(a), over = new ImageView(a);
        // No switch, valid or cancel view and no overlay file; the empty name alone decides the
        // outcome.
        Photo.takepicture(a, 640, 480, shoot, null, null, null, over, null, base, "", fin);
        shoot.performClick();
        // The static camera field is read by reflection and must be null once the camera is
        // closed.
        assertNull(ReflectionHelpers.getStaticField(Photo.class, "camera"));
        ImageView record = new ImageView(a), stop = new ImageView(a);
        Photo.takemovie(a, 640, 480, record, stop, base, "", fin);
        record.performClick();
        assertNull(ReflectionHelpers.getStaticField(Photo.class, "camera"));
        // Both closings still call fin, so done reaches 2, and base is left empty.
        assertEquals(2, done);
        assertEquals(0, base.getChildCount());
    }
}
