/*
 * Chooses one of four colour sets of vehicle marker icons from a line's hex colour. Each set is a
 * nine-slot array built once when the class loads, so the Maps SDK must already be initialised
 * when the class is first used. Slots 0, 3 and 7 are null, and the icons sit in the other six
 * slots, which VehicleMarker indexes by heading.
 */
package map;

import com.taltaro.cityss.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

abstract class MarkerIcons {
    /**
     * The four arrays share one layout, so the same index holds the same drawable variant in every
     * colour; only slots 1, 2, 4, 5, 6 and 8 hold icons.
     */
    private static final BitmapDescriptor[] redIcons = {
            null,
            BitmapDescriptorFactory.fromResource(R.drawable.ss_marker__0001__red_base),
            BitmapDescriptorFactory.fromResource(R.drawable.ss_marker__0000__red_onroute),
            null,
            BitmapDescriptorFactory.fromResource(R.drawable.ss_marker__0004__red_base),
            BitmapDescriptorFactory.fromResource(R.drawable.ss_marker__0003__red_onroute),
            BitmapDescriptorFactory.fromResource(R.drawable.ss_marker__0002__red_base),
            null,
            BitmapDescriptorFactory.fromResource(R.drawable.ss_marker__0005__red_base)
    };
    private static final BitmapDescriptor[] greenIcons = {
            null,
            BitmapDescriptorFactory.fromResource(R.drawable.ss_marker__0001__green_base),
            BitmapDescriptorFactory.fromResource(R.drawable.ss_marker__0000__green_onroute),
            null,
            BitmapDescriptorFactory.fromResource(R.drawable.ss_marker__0004__green_base),
            BitmapDescriptorFactory.fromResource(R.drawable.ss_marker__0003__green_onroute),
            BitmapDescriptorFactory.fromResource(R.drawable.ss_marker__0002__green_base),
            null,
            BitmapDescriptorFactory.fromResource(R.drawable.ss_marker__0005__green_base)
    };
    private static final BitmapDescriptor[] blueIcons = {
            null,
            BitmapDescriptorFactory.fromResource(R.drawable.ss_marker__0001__blue_base),
            BitmapDescriptorFactory.fromResource(R.drawable.ss_marker__0000__blue_onroute),
            null,
            BitmapDescriptorFactory.fromResource(R.drawable.ss_marker__0004__blue_base),
            BitmapDescriptorFactory.fromResource(R.drawable.ss_marker__0003__blue_onroute),
            BitmapDescriptorFactory.fromResource(R.drawable.ss_marker__0002__blue_base),
            null,
            BitmapDescriptorFactory.fromResource(R.drawable.ss_marker__0005__blue_base)
    };
    private static final BitmapDescriptor[] darkRedIcons = {
            null,
            BitmapDescriptorFactory.fromResource(R.drawable.ss_marker__0001__darkred_base),
            BitmapDescriptorFactory.fromResource(R.drawable.ss_marker__0000__darkred_onroute),
            null,
            BitmapDescriptorFactory.fromResource(R.drawable.ss_marker__0004__darkred_base),
            BitmapDescriptorFactory.fromResource(R.drawable.ss_marker__0003__darkred_onroute),
            BitmapDescriptorFactory.fromResource(R.drawable.ss_marker__0002__darkred_base),
            null,
            BitmapDescriptorFactory.fromResource(R.drawable.ss_marker__0005__darkred_base)
    };

    /**
     * Matching is exact and case sensitive, so the caller lowercases the colour first; for example
     * "#169F4E" lowercased selects the green set. A null lineColor would throw.
     */
    static BitmapDescriptor[] iconsFor(final String lineColor, final String cityId) {
        if (lineColor.equals("#ed1c24")) return redIcons;
        if (lineColor.equals("#169f4e")) return greenIcons;
        if (lineColor.equals("#3366ff")) return blueIcons;
        // Dark red applies only with city id "mga"; "#8b0000" in any other city falls through to
        // red.
        if (lineColor.equals("#8b0000") && cityId.equals("mga")) return darkRedIcons;
        // Any unmatched colour, including the empty string, gets the red set.
        return redIcons;
    }
}
