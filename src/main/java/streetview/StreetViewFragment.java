/*
 * Shows a Street View panorama at coordinates passed in the fragment arguments. The inflated view
 * is kept in a static field shared by all instances, so each new view creation first detaches it
 * from its old parent. onCreateView reads the coordinates and asks the embedded panorama fragment
 * for its panorama asynchronously. onStreetViewPanoramaReady then moves the panorama to those
 * coordinates.
 */
package streetview;

import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;

public class StreetViewFragment extends Fragment implements OnStreetViewPanoramaReadyCallback{

    private double latitude;
    private double longitude;
    /**
     * Static, so it outlives any one fragment instance and must be removed from its parent before
     * the parent can be replaced.
     */
    private static View cachedView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Detach the view kept from a previous instance before inflating again
        if (cachedView != null) {
            ViewGroup parent = (ViewGroup) cachedView.getParent();
            if (parent != null) {
                parent.removeView(cachedView);
            }
        }

        try {
            // If inflation throws, the exception is dropped and cachedView keeps its previous
            // value, possibly null, which is then returned.
            cachedView = inflater.inflate(R.layout.fragment_street_view, container, false);
        } catch (InflateException e) {

        }

        Bundle bundle = getArguments();

        if(bundle!=null){

            // A missing key gives 0, and without arguments both fields keep their default of 0.0.
            latitude = bundle.getDouble("street_view_lat", 0);
            longitude = bundle.getDouble("street_view_lon", 0);
        }

        if (getActivity() != null) {

            SupportStreetViewPanoramaFragment streetView = (SupportStreetViewPanoramaFragment) getChildFragmentManager().findFragmentById(R.id.streetview);

            if(streetView!=null) {
                // The panorama arrives later through onStreetViewPanoramaReady on this fragment.
                streetView.getStreetViewPanoramaAsync(this);
            }
        }

        return cachedView;
    }

    @Override
    public void onResume(){
        super.onResume();

        ActivityMain.getInstance().updateForSection(ActivityMain.Section.streetView, getString(R.string.titulo_streetview));
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {

        // Uses the coordinates read in onCreateView.
        panorama.setPosition(new LatLng(latitude, longitude));
    }
}
