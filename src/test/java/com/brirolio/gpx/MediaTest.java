/*
 * A Robolectric test of the media of a POI edited from the MainActivity POI screen: photos taken
 * with a simulated camera or picked from the gallery, the slide show and full view, then video,
 * PDF, web link, sound and speech. The test first writes small image and media files and registers
 * a camera, then walks the screens with Start.entry and the add, choose and set helpers. Results
 * are checked through the visibility of views and through the JSON of the saved POIs read back
 * with PointX.
 */
package com.brirolio.gpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brirolio.maplib.PointX;
import com.brirolio.maplib.Waypoint;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The media of a POI, on the POI screen opened from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    @Test
    public void photosSlideShowFullViewDeleteVideoPdfLinkSoundAndSpeech() throws Exception {
        for (String n : new String[] {"images/a.jpg", "images/b.jpg"})
            try (FileOutputStream out = new FileOutputStream(Start.file(n))) {
                // Two real 40 × 30 JPEG images, so the chosen pictures can be decoded and drawn.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        // These files only hold their own name as text; the screens are only checked for opening
        // the matching viewer.
        for (String n : new String[] {"walk.mp4", "doc.pdf", "chant.mp3"}) Files.writeString(Start.file(n).toPath(), n);
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Camera 0 is registered with an auto focus mode, then opened and released, so the POI
        // screen can open it later.
        ShadowCamera.addCameraInfo(0, info);
        Camera c = Camera.open(0);
        shadowOf(c.getParameters()).setSupportedFocusModes("auto");
        c.release();
        MainActivity a = Start.withexample("Adel", "adel", "0101");
        // The camera feature is declared so the camera choice of the popup leads to the camera
        // view.
        shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Start.entry(a, "Ajouter POI");
        set(a, R.id.edittitre, "Halte");

        // Row 0 of the picture popup is the camera: the photo view replaces the POI screen until
        // the shot, which needs 300 ms of looper time to return.
        add(a, R.id.visudiapo, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.relphoto).getVisibility());
        a.findViewById(R.id.shoot).performClick();
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, a.findViewById(R.id.llpoi).getVisibility());
        // one picture is a photo: no add button, Diapo again adds the next one
        assertEquals(View.GONE, a.findViewById(R.id.addphoto).getVisibility());
        add(a, R.id.visudiapo, 1);
        choose("a.jpg");
        assertEquals(View.VISIBLE, a.findViewById(R.id.addphoto).getVisibility());
        add(a, R.id.addphoto, 1);
        choose("b.jpg");
        assertNotNull(((ImageView) a.findViewById(R.id.vue)).getDrawable());
        // Clicking the shown picture opens the full view, whose frame then holds a child view.
        a.findViewById(R.id.vue).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, a.findViewById(R.id.relphoto).getVisibility());
        assertTrue(((FrameLayout) a.findViewById(R.id.fphoto)).getChildCount() > 0);
        a.findViewById(R.id.photook).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.llpoi).getVisibility());
        // Deleting the shown picture, b.jpg, leaves two pictures, which shows as the second dot
        // visible and the third not.
        a.findViewById(R.id.delphoto).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.poiboule2).getVisibility());
        assertTrue(a.findViewById(R.id.poiboule3).getVisibility() != View.VISIBLE);
        a.findViewById(R.id.ok).performClick();
        PointX x = new PointX(MainActivity.gpx.poi[1].givejson());
        // The shot photo's name begins with Rando, the gallery picture a.jpg follows, and the
        // deleted slot is null.
        assertEquals("Rando a.jpg null", x.photo.substring(0, 5) + " " + x.photo2 + " " + x.photo3);

        Start.entry(a, "Ajouter POI");
        set(a, R.id.edittitre, "Halte");
        a.findViewById(R.id.visuvideo).performClick();
        choose("walk.mp4");
        assertEquals(View.VISIBLE, a.findViewById(R.id.videovue).getVisibility());
        a.findViewById(R.id.visupdf).performClick();
        choose("doc.pdf");
        assertEquals(View.VISIBLE, a.findViewById(R.id.vue).getVisibility());
        // The web link is typed into the EditText of an alert and accepted with the positive
        // answer.
        a.findViewById(R.id.visuhtml).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("https://example.org");
        Start.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.webvue).getVisibility());
        a.findViewById(R.id.visusound).performClick();
        choose("chant.mp3");
        a.findViewById(R.id.commenttts).performClick();
        a.findViewById(R.id.ok).performClick();
        Waypoint halte = MainActivity.gpx.poi[2];
        x = new PointX(halte.givejson());
        // After video, PDF and link were chosen in turn, photo holds the link, the last media
        // chosen.
        assertEquals("Halte https://example.org chant.mp3 true", halte.name + " " + x.photo + " " + x.sound + " " + x.ttsok);
    }

    /** A button that adds a picture, then the popup's camera (0) or gallery (1) button. */
    private static void add(MainActivity a, int id, int button) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The popup is shown after the idle; row 0 is the camera and row 1 the gallery.
        Start.popuprow(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks a file in the chooser. */
    private static void choose(String name) {
        // Idling first lets the chooser, posted by the click, appear before it is read; idling
        // after runs the work the choice posts.
        ShadowLooper.idleMainLooper();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(name));
        ShadowLooper.idleMainLooper();
    }

    private static void set(MainActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
