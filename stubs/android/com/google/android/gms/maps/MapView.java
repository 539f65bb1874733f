/*
 * Draws its own GoogleMap in Web Mercator around the camera target, and turns taps into marker or
 * map clicks by inverting the same projection.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * Stand-in for Google Maps' MapView (Maps is a renderer that needs Google Play services): a plain
 * light background with the tile grid, the lines and markers of its GoogleMap in Web Mercator around
 * the camera target at the camera zoom. A tap near a marker goes to the marker-click listener, any
 * other tap to the map-click listener with the tapped position.
 */
public class MapView extends View {
    private final GoogleMap map = new GoogleMap();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;

    public MapView(Context context) {
        super(context);
        map.view = this;
        dp = context.getResources().getDisplayMetrics().density;
    }

    /**
     * The callback runs at once, inside this call, whereas the Maps SDK delivers the map later on
     * the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    /** World pixel of a position: 256 * 2^zoom pixels around the world. */
    private double[] world(LatLng p) {
        double size = 256 * Math.pow(2, map.camera.zoom);
        double lat = Math.toRadians(p.latitude);
        return new double[] {(p.longitude + 180) / 360 * size,
                (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size};
    }

    private float[] screen(LatLng p) {
        double[] w = world(p), c = world(map.camera.target);
        return new float[] {(float) (w[0] - c[0] + getWidth() / 2.0), (float) (w[1] - c[1] + getHeight() / 2.0)};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF2EFE6);
        double[] c = world(map.camera.target);
        float x0 = (float) (getWidth() / 2.0 - c[0] % 256), y0 = (float) (getHeight() / 2.0 - c[1] % 256);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(0xFFD0CCC0);
        for (float x = x0 % 256; x < getWidth(); x += 256) canvas.drawLine(x, 0, x, getHeight(), paint);
        for (float y = y0 % 256; y < getHeight(); y += 256) canvas.drawLine(0, y, getWidth(), y, paint);
        paint.setStrokeWidth(3 * dp);
        for (Polyline line : map.lines) {
            Path path = new Path();
            for (LatLng p : line.getPoints()) {
                float[] s = screen(p);
                if (path.isEmpty()) path.moveTo(s[0], s[1]);
                else path.lineTo(s[0], s[1]);
            }
            paint.setColor(line.getColor());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFD03030);
        for (Marker m : map.markers) {
            float[] s = screen(m.getPosition());
            Bitmap icon = m.getIcon();
            if (icon == null) canvas.drawCircle(s[0], s[1], 6 * dp, paint);
            else canvas.drawBitmap(icon, s[0] - icon.getWidth() / 2f, s[1] - icon.getHeight() / 2f, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        float x = event.getX(), y = event.getY();
        for (Marker m : map.markers) {
            float[] s = screen(m.getPosition());
            if (Math.hypot(s[0] - x, s[1] - y) < 16 * dp) {
                // The listener's result is ignored here; in Google Maps a false result also lets
                // the default camera move and info window happen.
                if (map.markerClickListener != null) map.markerClickListener.onMarkerClick(m);
                return true;
            }
        }
        if (map.mapClickListener == null) return true;
        double size = 256 * Math.pow(2, map.camera.zoom);
        double[] c = world(map.camera.target);
        double wx = c[0] + x - getWidth() / 2.0, wy = c[1] + y - getHeight() / 2.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
        map.mapClickListener.onMapClick(new LatLng(lat, wx / size * 360 - 180));
        return true;
    }
}
