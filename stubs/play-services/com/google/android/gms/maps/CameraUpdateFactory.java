// Stand-in for Google Play services (not the real library): only the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(map -> new CameraPosition(target, zoom, 0f, 0f));
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(map -> new CameraPosition(target, map.getCameraPosition().zoom, 0f, 0f));
    }

    /** The largest zoom at which the bounds fit the map's view less the padding on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            double spanLng = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6);
            double spanLat = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-6);
            // This works before layout, on an assumed 1080x1920 view; in the real map, a move with
            // it before layout throws.
            double perDegree = Math.min(Math.max(map.viewWidth() - 2 * padding, 1) / spanLng,
                    Math.max(map.viewHeight() - 2 * padding, 1) / spanLat);
            float zoom = (float) (Math.log(perDegree * 360.0 / 256.0) / Math.log(2));
            return new CameraPosition(bounds.getCenter(), Math.min(zoom, 21f), 0f, 0f);
        });
    }
}
