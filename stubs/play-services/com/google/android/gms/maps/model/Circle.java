// Stand-in for Google Play services (not the real library): only the members this app calls.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Circle {
    private final GoogleMap map;
    private LatLng center;
    /**
     * Always starts at zero because these options carry no radius, unlike the real circle options,
     * so a call to setRadius must follow.
     */
    private double radius;
    private final int strokeColor = 0xff000000;
    private final int fillColor;
    private final float strokeWidth;
    private boolean visible = true;

    public Circle(GoogleMap map, CircleOptions options) {
        this.map = map;
        center = options.center;
        fillColor = options.fillColor;
        strokeWidth = options.strokeWidth;
    }

    public LatLng getCenter() { return center; }
    public void setCenter(LatLng center) { this.center = center; map.invalidate(); }
    public double getRadius() { return radius; }
    public void setRadius(double radius) { this.radius = radius; map.invalidate(); }
    public int getStrokeColor() { return strokeColor; }
    public int getFillColor() { return fillColor; }
    public float getStrokeWidth() { return strokeWidth; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; map.invalidate(); }
    public void remove() { map.remove(this); }
}
