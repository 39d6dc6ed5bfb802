// Stand-in for Google Play services (not the real library): only the members this app calls.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** Linear projection: 256 * 2^zoom pixels for 360 degrees, centred on the camera inside the padding. */
public final class Projection {
    private final double centerX;
    private final double centerY;
    private final double pixelsPerDegree;
    private final LatLng target;

    Projection(GoogleMap map) {
        int[] pad = map.padding();
        CameraPosition camera = map.getCameraPosition();
        centerX = (pad[0] + map.viewWidth() - pad[2]) / 2.0;
        centerY = (pad[1] + map.viewHeight() - pad[3]) / 2.0;
        pixelsPerDegree = pixelsPerDegree(camera.zoom);
        target = camera.target;
    }

    /**
     * Uses one scale for both axes at every latitude, unlike the real map's Mercator projection,
     * so positions and circle sizes differ away from the equator.
     */
    static double pixelsPerDegree(float zoom) {
        return 256.0 * Math.pow(2, zoom) / 360.0;
    }

    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round(centerX + (point.longitude - target.longitude) * pixelsPerDegree),
                (int) Math.round(centerY - (point.latitude - target.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - centerY) / pixelsPerDegree,
                target.longitude + (point.x - centerX) / pixelsPerDegree);
    }

    double metersPerPixel() {
        return 111320.0 / pixelsPerDegree;
    }
}
