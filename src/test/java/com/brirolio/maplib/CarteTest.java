package com.brirolio.maplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CarteTest {
    private final Object[] clicked = new Object[1];

    private MapView mapview() {
        MapView view = new MapView(RuntimeEnvironment.getApplication());
        view.measure(400, 400);
        view.layout(0, 0, 400, 400);
        view.getMapAsync(map -> {
            Carte.gmap = map;
            map.setOnMapClickListener(p -> clicked[0] = p);
            map.setOnMarkerClickListener(m -> { clicked[0] = m; return true; });
        });
        return view;
    }

    private void tap(MapView view, double x, double y) {
        clicked[0] = null;
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (float) x, (float) y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (float) x, (float) y, 0));
    }

    private int pixel(MapView view, int x, int y) {
        Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    @Test
    public void tileFileNames() {
        assertEquals("tilesosm/tiles12#2100#1400.png", Carte.tilefile(false, 3, 12, 2100, 1400));
        assertEquals("tilesgnm/tilen5#1#2.png", Carte.tilefile(false, 0, 5, 1, 2));
        assertEquals("tilesotm/tilet5#1#2.png", Carte.tilefile(false, 9, 5, 1, 2));
        assertEquals("tilesotm/tilet5#1#2.png", Carte.tilefile(false, -1, 5, 1, 2));
    }

    @Test
    public void clicksGoToMarkerOrMap() {
        MapView view = mapview();
        Carte.gotopoint(45, 0, 10, 0, 0);
        assertEquals(10, (int) Carte.campos.zoom);
        tap(view, 200, 200);
        assertEquals(45, ((LatLng) clicked[0]).latitude, 1e-6);
        assertEquals(0, ((LatLng) clicked[0]).longitude, 1e-6);
        // 256 pixels east is one tile at zoom 10: 360/1024 degrees
        tap(view, 200 + 256, 200);
        assertEquals(360.0 / 1024, ((LatLng) clicked[0]).longitude, 1e-6);
        Marker poi = Carte.drawpoi(new LatLng(45, 0.1), "Pont", null);
        tap(view, 200 + 0.1 * 1024 * 256 / 360 + 5, 200);
        assertSame(poi, clicked[0]);
        Carte.freetrace(true);
        tap(view, 200 + 0.1 * 1024 * 256 / 360 + 5, 200);
        assertEquals(LatLng.class, clicked[0].getClass());
    }

    @Test
    public void tracesAndBackgroundTraceAreDrawn() {
        MapView view = mapview();
        Carte.gotopoint(45, 0, 12, 0, 0);
        int ground = pixel(view, 300, 150);
        Carte.drawtrace(Arrays.asList(new LatLng(45, 0), new LatLng(45, 0.2)), Color.BLUE);
        assertEquals(Color.BLUE, pixel(view, 300, 200));
        Carte.freetrace(true);
        assertEquals(ground, pixel(view, 300, 200));

        GPX gpx = new GPX(null);
        GPX.Segment seg = new GPX.Segment();
        seg.wpt = new Waypoint[] {point(45, -0.1), point(45, 0.2)};
        GPX.Segment alone = new GPX.Segment();
        alone.wpt = new Waypoint[] {point(45.1, 0)};
        gpx.trk = new GPX.Track[] {new GPX.Track()};
        gpx.trk[0].seg = new GPX.Segment[] {alone, seg};
        Carte.setgpxbackground(gpx);
        Carte.displaybacktrace();
        assertSame(gpx, Carte.getgpxbackground());
        int back = pixel(view, 300, 200);
        assertNotEquals(ground, back);
        assertNotEquals(Color.BLUE, back);
        Carte.removebacktrace();
        assertEquals(ground, pixel(view, 300, 200));
    }

    private static Waypoint point(double lat, double lng) {
        Waypoint w = new Waypoint(null);
        w.latitude = lat;
        w.longitude = lng;
        return w;
    }
}
