/*
 * Robolectric tests of the sales-points map section at Seville. Markers are told apart by tag:
 * "puntoVenta" for sales points and "parada" for stops. The tests check that the points are
 * fetched around the city and shown, that stops can be toggled off from the menu even before the
 * map is ready, and that a marker's info window starts a route. They also cover stopping and
 * restarting the screen while its request is out, and a network failure that leaves the stops in
 * place.
 */
package map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.taltaro.cityss.AppTestSupport;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SalesPointsTest extends AppTestSupport {

    private static Fragment salesPoints(ActivityMain main) throws InterruptedException {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menuPuntosVenta, 0);
        // The fragment is swapped into frameVistaPrincipal after the tap, so its type is awaited
        // before it is returned.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameVistaPrincipal) instanceof SalesPointsFragment);
        return main.getSupportFragmentManager().findFragmentById(R.id.frameVistaPrincipal);
    }

    private static long tagged(GoogleMap map, String tag) {
        return map.getMarkers().stream().filter(m -> tag.equals(m.getTag())).count();
    }

    /** A press and release on the info window's route button, at the point where the map shows it. */
    private static void pressRouteButton(Fragment screen, Marker marker, GoogleMap map) {
        View wrapper = screen.getView().findViewById(R.id.mapWrapperLayout);
        View window = map.getShownInfoWindow();
        View button = window.findViewById(R.id.button);
        Point p = map.getProjection().toScreenLocation(marker.getPosition());
        // The window is centred horizontally on the marker's screen point, so its left edge is p.x
        // - width/2. Adding the button's left edge and half its width lands on the button's
        // centre.
        float x = p.x - window.getWidth() / 2f + button.getLeft() + button.getWidth() / 2f;
        // The window's bottom is taken to sit 59 dp above the marker's point. For example, at
        // density 1 with a 100 px window and a button at top 10 with height 20, y = p.y - 100 - 59
        // + 10 + 10 = p.y - 139.
        float y = p.y - window.getHeight() - 59 * screen.getResources().getDisplayMetrics().density + button.getTop() + button.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Touches are sent to the wrapper layout at screen coordinates rather than clicking the
        // button directly, so the press must be hit-tested at the computed point.
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void salesPointsNearTheCityShowAndTheirWindowDrawsARoute() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        Fragment screen = salesPoints(main);
        GoogleMap map = mapOf(screen);
        waitUntil(() -> tagged(map, "puntoVenta") == 2);
        assertEquals(37.3886, map.getCameraPosition().target.latitude, 1e-4);
        // The points are requested around the city's coordinates with dist=100000.
        assertTrue(requests().contains("GET http://api-host.example/backend-context-root/jersey/sev/puntosventa?lat=37.3886&lon=-5.9953&dist=100000"));
        long stops = tagged(map, "parada");
        assertTrue(stops > 0);

        // Toggling stops removes every stop marker and leaves the two sales points.
        pickFromMenu(main, R.id.menu_paradas);
        assertEquals(0, tagged(map, "parada"));
        assertEquals(2, tagged(map, "puntoVenta"));

        Marker kiosk = markersTitled(map, "Kiosco Plaza").get(0);
        tap(map, kiosk, screen.getView().findViewById(R.id.mapa));
        assertTrue(kiosk.isInfoWindowShown());
        pressRouteButton(screen, kiosk, map);
        waitUntil(() -> markersTitled(map, "Total: ").size() == 1);
        // The route runs from the city's point (37.3886,-5.9953) to the kiosk's (37.3901,-5.9963),
        // and its total appears as one marker titled "Total: ".
        assertTrue(requests().stream().anyMatch(r -> r.contains("directions/json?origin=37.3886,-5.9953&destination=37.3901,-5.9963")));
    }

    @Test
    public void stopsToggledBeforeTheMapLoadsShowOnceItHas() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        Fragment screen = salesPoints(main);
        // The toggle happens before mapOf, so it must still hold once the map and its markers
        // arrive.
        pickFromMenu(main, R.id.menu_paradas);
        GoogleMap map = mapOf(screen);
        waitUntil(() -> tagged(map, "puntoVenta") == 2);
        assertEquals(0, tagged(map, "parada"));
    }

    @Test
    public void leavingWhileSalesPointsLoadLeavesNoSpinner() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        Fragment screen = openFromDrawer(main, R.id.menuPuntosVenta);
        // Asked for in the same moment as the screen asks, this map arrives right after the
        // screen's, so the screen stops as its request goes out, before any answer.
        boolean[] stopped = {false};
        ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.mapa)).getMapAsync(m -> {
            // Pausing and stopping inside this callback puts the stop while the screen's
            // sales-points request is out, as the comment above explains.
            screen.onPause();
            screen.onStop();
            stopped[0] = true;
        });
        waitUntil(() -> stopped[0]);
        settle(1000);
        screen.onStart();
        screen.onResume();
        // After restarting, no progress spinner may be left from the request that was out when the
        // screen stopped.
        assertFalse(progressShown());
    }

    @Test
    public void salesPointsErrorShowsAlertAndKeepsStops() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        // The network is cut before the section opens, so the sales-points request fails.
        networkDown();
        Fragment screen = salesPoints(main);
        GoogleMap map = mapOf(screen);
        waitUntil(() -> main.getString(R.string.msg_TADActionError).equals(alertText()));
        assertEquals(0, tagged(map, "puntoVenta"));
        // The failure shows the error alert and adds no sales points, but the stops still show.
        assertTrue(tagged(map, "parada") > 0);
    }
}
