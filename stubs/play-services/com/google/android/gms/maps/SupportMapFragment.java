// Stand-in for Google Play services (not the real library): only the members this app calls.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    /** A real map needs a moment to load before it is handed over; so does this one. */
    static final long LOAD_MILLIS = 500;
    private GoogleMap map;

    private GoogleMap map() {
        if (map == null) map = new GoogleMap(requireContext());
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = map().getView();
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        return view;
    }

    /**
     * Fires after fixed LOAD_MILLIS; the real one when loaded.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (isAdded()) callback.onMapReady(map());
        }, LOAD_MILLIS);
    }
}
