// Stand-in for Google Play services (not the real library): only the members this app calls.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /**
     * Always SUCCESS; the real one can fail.
     */
    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
