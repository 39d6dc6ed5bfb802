// Stand-in for Google Play services (not the real library): only the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Target { CameraPosition apply(GoogleMap map); }

    private final Target target;

    CameraUpdate(Target target) {
        this.target = target;
    }

    CameraPosition apply(GoogleMap map) {
        return target.apply(map);
    }
}
