// Stand-in for Google Play services (not the real library): only the members this app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new GoogleMap(context);
        addView(map.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Both calls do nothing here, while the real view needs its lifecycle forwarded before it
     * draws.
     */
    public void onCreate(Bundle savedInstanceState) { }
    public void onResume() { }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onMapReady(map), SupportMapFragment.LOAD_MILLIS);
    }
}
