/*
 * Robolectric tests of the stop screens, reached through the main activity: the nearby-stops list,
 * one stop's arrivals and points of interest, the next-stop screen, and the links to Street View
 * and the map. Each test opens the main screen at a fixed position, moves by clicks, drawer items
 * or openSection, and waits with waitUntil until the asynchronous answers show before checking
 * views and the logged requests. stopScreen and firstArrival are the shared way into a stop and
 * its first arrival row.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.taltaro.cityss.AppTestSupport;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.navigation.IconographicMapFragment;
import app.nextstop.NextStopFragment;
import streetview.StreetViewFragment;

@RunWith(RobolectricTestRunner.class)
public class StopsTest extends AppTestSupport {
    /**
     * Backend base that the logged requests are compared against as exact strings.
     */
    private static final String B = "http://api-host.example/backend-context-root/jersey/sev/";

    /**
     * Opens a stop through openSection with the line and stop ids the screen reads from its
     * arguments.
     */
    private static ActivityMain stopScreen(String line, String stop) throws InterruptedException {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        Bundle args = new Bundle();
        args.putString("lineaID", line);
        args.putString("paradaID", stop);
        main.openSection(ActivityMain.Section.proxGuagua, args);
        // Waits on getView as well, since the fragment can be current before its view is created.
        waitUntil(() -> shown(main) instanceof StopFragment && shown(main).getView() != null);
        return main;
    }

    /**
     * Waits for a non-empty adapter and a bound first holder; findViewHolderForAdapterPosition
     * returns null until the row is laid out.
     */
    private static RecyclerView.ViewHolder firstArrival(ActivityMain main) throws InterruptedException {
        RecyclerView list = shown(main).getView().findViewById(R.id.recycler);
        waitUntil(() -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null);
        return list.findViewHolderForAdapterPosition(0);
    }

    @Test
    public void nearbyStopsListTheLinesStopsWithArrivalsAndOpenAStop() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        main.findViewById(R.id.bottom_escoger).performClick();
        waitUntil(() -> shown(main) instanceof NearbyStopsFragment && shown(main).getView() != null);
        View view = shown(main).getView();
        ListView stops = view.findViewById(R.id.lasparadas_listview);
        // Six stops, with the first row's status starting with "Bus", shows the arrivals answer
        // has been applied to the rows.
        waitUntil(() -> stops.getAdapter().getCount() == 6 && stops.getChildCount() > 0
                && text(stops.getChildAt(0), R.id.estadoparada_text).startsWith("Bus"));
        assertEquals("L1", text(view, R.id.bus_name));
        assertEquals("Stop L1 1", text(stops.getChildAt(0), R.id.stopname_text));
        // The pattern accepts any bus numbered 100 to 199, while the six minutes must match
        // exactly.
        assertTrue(text(stops.getChildAt(0), R.id.estadoparada_text).matches("Bus 1\\d\\d in 6 min"));
        // The stop nearest the user shows the nearby panel.
        assertEquals(View.VISIBLE, stops.getChildAt(0).findViewById(R.id.nearby_layout).getVisibility());
        // Stop 13 is out of service for works: its row shows the state icon and the server's text.
        assertEquals(View.GONE, stops.getChildAt(0).findViewById(R.id.stopstateicon).getVisibility());
        // The third row is stop 13, the one out of service.
        assertEquals(View.VISIBLE, stops.getChildAt(2).findViewById(R.id.stopstateicon).getVisibility());
        assertEquals("Works at stop 13.", text(stops.getChildAt(2), R.id.estadoparada_text));
        assertTrue(requests().contains("GET " + B + "paradas/vehiculoscercanos/1?lat=37.3886&lon=-5.9953&lang=en"));

        // Counting the polls first and waiting for the count to grow proves the arrivals are
        // refreshed repeatedly, not fetched once.
        long polls = requests().stream().filter(r -> r.contains("paradas/vehiculoscercanos/1?")).count();
        waitUntil(() -> requests().stream().filter(r -> r.contains("paradas/vehiculoscercanos/1?")).count() > polls);

        // The footer's next button moves the list to line L2, whose first stop replaces L1's.
        view.findViewById(R.id.selector_footer_next_button).performClick();
        waitUntil(() -> text(view, R.id.bus_name).equals("L2") && stops.getChildCount() > 0
                && text(stops.getChildAt(0), R.id.stopname_text).equals("Stop L2 1"));

        // Tapping L2's first row opens that stop, whose id 21 arrives in the paradaID argument.
        stops.performItemClick(stops.getChildAt(0), 0, 0);
        waitUntil(() -> shown(main) instanceof StopFragment);
        assertEquals("21", shown(main).getArguments().getString("paradaID"));
    }

    @Test
    public void nearbyStopsRequestErrorShowsToastAndKeepsStops() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        // The network goes down only after the main screen has loaded, so just the nearby-stops
        // request fails.
        networkDown();
        main.findViewById(R.id.bottom_escoger).performClick();
        waitUntil(() -> main.getString(R.string.errorcargarparadas).equals(ShadowToast.getTextOfLatestToast()));
        ListView stops = shown(main).getView().findViewById(R.id.lasparadas_listview);
        // The failed request leaves the six rows in place.
        assertEquals(6, stops.getAdapter().getCount());
    }

    @Test
    public void stopShowsArrivalsPointsOfInterestAndOffersAlarm() throws Exception {
        ActivityMain main = stopScreen("1", "11");
        RecyclerView.ViewHolder arrival = firstArrival(main);
        // The route is matched as any 1xx number, the minutes exactly.
        waitUntil(() -> text(arrival.itemView, R.id.itinerary_title).matches("1\\d\\d"));
        assertEquals("6", text(arrival.itemView, R.id.item_minute_text));
        View view = shown(main).getView();
        waitUntil(() -> text(view, R.id.poi_title).equals("Cathedral"));
        assertEquals("Gothic, 15th century.", text(view, R.id.poi_description));
        // The next button moves to the stop's second point of interest.
        view.findViewById(R.id.poi_next_button).performClick();
        assertEquals("Museum", text(view, R.id.poi_title));
        assertTrue(requests().contains("GET " + B + "puntosdeinteres/1/11?lang=en"));

        // Tapping an arrival opens a dialog whose positive button must start an AlarmClock
        // set-alarm intent.
        arrival.itemView.performClick();
        android.app.AlertDialog alarm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        alarm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted work, so the intent has been started before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent set = shadowOf(main).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SET_ALARM, set.getAction());
    }

    @Test
    public void pointsOfInterestButtonsComeBackAfterAStopWithNone() throws Exception {
        ActivityMain main = stopScreen("1", "12");
        View view = shown(main).getView();
        // Stop 12 has no points of interest, so the next button is hidden.
        waitUntil(() -> view.findViewById(R.id.poi_next_button).getVisibility() == View.GONE);
        // The stop view's previous button moves to stop 11, whose points of interest must bring
        // the buttons back.
        view.findViewById(R.id.stop_view).findViewById(R.id.selector_footer_prev_button).performClick();
        waitUntil(() -> text(view, R.id.poi_title).equals("Cathedral"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.poi_next_button).getVisibility());
    }

    @Test
    public void busArrivingWithinAMinuteShowsNowAndNoServiceShowsPlaceholder() throws Exception {
        // With the server clock at 10:09:30 the first arrival is under a minute away and shows the
        // minute_now text.
        serverTime("10:09:30");
        ActivityMain main = stopScreen("1", "11");
        RecyclerView.ViewHolder arrival = firstArrival(main);
        waitUntil(() -> text(arrival.itemView, R.id.item_status).equals(main.getString(R.string.minute_now)));

        // At 23:30 no arrival remains and the first row shows the nearby_empty placeholder
        // instead.
        serverTime("23:30:00");
        // Reopening with the same arguments fetches the arrivals again at the new time.
        main.openSection(ActivityMain.Section.proxGuagua, shown(main).getArguments());
        RecyclerView.ViewHolder none = firstArrival(main);
        waitUntil(() -> text(none.itemView, R.id.item_status).equals(main.getString(R.string.nearby_empty)));
    }

    @Test
    public void stopArrivalsErrorShowsToast() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        networkDown();
        Bundle args = new Bundle();
        args.putString("lineaID", "1");
        args.putString("paradaID", "11");
        main.openSection(ActivityMain.Section.proxGuagua, args);
        // A failed arrivals request reports parsing_error, not a network message.
        waitUntil(() -> main.getString(R.string.parsing_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void stopOnMapDrawsRouteAndStreetViewShowsPanorama() throws Exception {
        ActivityMain main = stopScreen("1", "12");
        View view = shown(main).getView();
        // The Street View button opens a panorama whose view text carries stop 12's latitude,
        // 37.3906.
        view.findViewById(R.id.mostrarParadaSt).performClick();
        waitUntil(() -> shown(main) instanceof StreetViewFragment && shown(main).getView() != null
                && text(shown(main).getView(), R.id.streetview).contains("37.3906"));

        main.findViewById(R.id.back).performClick();
        waitUntil(() -> shown(main) instanceof StopFragment && shown(main).getView() != null);
        shown(main).getView().findViewById(R.id.mostrarParada).performClick();
        waitUntil(() -> shown(main) instanceof IconographicMapFragment);
        // The map button asks for directions from the user's position to stop 12 at
        // 37.3906,-5.9938.
        waitUntil(() -> requests().stream().anyMatch(r -> r.contains("directions/json?origin=37.3886,-5.9953&destination=37.3906,-5.9938")));
    }

    @Test
    public void nextStopShowsNearestStopOfLineWithPointsOfInterest() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menuProximaParada, 0);
        waitUntil(() -> shown(main) instanceof NextStopFragment && shown(main).getView() != null);
        View view = shown(main).getView();
        waitUntil(() -> text(view, R.id.parada_id).equals("Stop L1 1"));
        assertEquals("Cathedral", text(view, R.id.poi_title));
        // The next stop comes from one request carrying the line, the position and the language.
        assertTrue(requests().contains("GET " + B + "lineas/1/detalleproximaparada?lat=37.3886&lon=-5.9953&lang=en"));
        view.findViewById(R.id.infoParada).performClick();
        waitUntil(() -> shown(main) instanceof IconographicMapFragment);
        // The info button routes to the next stop at 37.3906,-5.9923, not to stop 12.
        waitUntil(() -> requests().stream().anyMatch(r -> r.contains("directions/json?origin=37.3886,-5.9953&destination=37.3906,-5.9923")));
    }

    @Test
    public void leavingNextStopWhileItLoadsLeavesNoSpinnerBehind() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        // openFromDrawer returns the screen it opened, so its lifecycle can be driven by hand.
        Fragment screen = openFromDrawer(main, R.id.menuProximaParada);
        // Pausing and stopping straight away leaves while the load is under way; settle lets it
        // finish meanwhile, and after start and resume no spinner may remain.
        screen.onPause();
        screen.onStop();
        settle(1000);
        screen.onStart();
        screen.onResume();
        assertFalse(progressShown());
    }
}
