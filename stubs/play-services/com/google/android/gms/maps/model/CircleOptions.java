// Stand-in for Google Play services (not the real library): only the members this app calls.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    LatLng center;
    int fillColor;
    float strokeWidth = 10f;

    public CircleOptions center(LatLng center) { this.center = center; return this; }
    public CircleOptions fillColor(int color) { fillColor = color; return this; }
    public CircleOptions strokeWidth(float width) { strokeWidth = width; return this; }
    /**
     * Ignored here, unlike the library.
     */
    public CircleOptions zIndex(float zIndex) { return this; }
}
