// Stand-in for Google Play services (not the real library): only the members this app calls.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private final String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float rotation;
    private float anchorU;
    private float anchorV;
    private boolean visible;
    private Object tag;
    private boolean infoWindowShown;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        visible = options.visible;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; map.invalidate(); }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    public BitmapDescriptor getIcon() { return icon; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; map.invalidate(); }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; map.invalidate(); }
    public void setAnchor(float u, float v) { anchorU = u; anchorV = v; map.invalidate(); }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; map.invalidate(); }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    public String getId() { return "m" + System.identityHashCode(this); }

    /**
     * Showing this window leaves the flag set on any marker whose window it replaces, so that
     * marker still reports its window as shown, unlike the real map, where only one window is open
     * at a time.
     */
    public void showInfoWindow() { infoWindowShown = true; map.showInfoWindow(this); }
    public void hideInfoWindow() { infoWindowShown = false; map.showInfoWindow(null); }
    public boolean isInfoWindowShown() { return infoWindowShown; }

    public void remove() { map.remove(this); }
}
