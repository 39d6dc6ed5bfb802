// Stand-in for Google Play services (not the real library): only the members this app calls.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

/** Keeps the position it is given and shows it as text on its fragment's view. */
public final class StreetViewPanorama {
    private final TextView view;

    StreetViewPanorama(TextView view) {
        this.view = view;
    }

    public void setPosition(LatLng position) {
        view.setText("Street View " + position.latitude + ", " + position.longitude);
    }
}
