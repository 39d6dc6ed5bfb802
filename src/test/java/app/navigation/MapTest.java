/*
 * Robolectric tests of the map screen and the startup checks around it: line traces, promotions
 * and vehicle markers, stop markers with the arrivals bottom sheet, walking routes from point
 * arguments, directions errors, city-data updates, statistics reports, notification banners and
 * the nearest-stop search. Tests open the main activity at a fixed position, wait on asynchronous
 * results with waitUntil and compare the request log with exact URLs built from H. mapScreen finds
 * the map fragment by the tag the activity gives it.
 */
package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.taltaro.cityss.AppTestSupport;
import com.taltaro.cityss.CityData;
import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.actividades.welcome.ActivityWelcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestSupport {
    /**
     * Backend root; the city code and endpoint follow it.
     */
    private static final String H = "http://api-host.example/backend-context-root/jersey/";

    private static IconographicMapFragment mapScreen(ActivityMain main) {
        // The map fragment is looked up by its tag each time, since openSection can replace it
        // with a new instance.
        return (IconographicMapFragment) main.getSupportFragmentManager().findFragmentByTag("fragmentIconografico");
    }

    @Test
    public void mapShowsLineTracesPromotionsAndLiveVehiclesAroundNearestStop() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        GoogleMap map = mapOf(mapScreen(main));
        // Waits until the vehicle poll has put its markers on the map.
        waitUntil(() -> markersTitled(map, "Bus ").size() >= 2);
        // Only polylines of more than two points count as line traces; their colours carry alpha
        // 0x8F, about 56% opacity, over the line colour.
        List<Integer> colours = map.getPolylines().stream().filter(l -> l.getPoints().size() > 2).map(Polyline::getColor).collect(Collectors.toList());
        assertTrue(colours.contains(0x8Fed1c24));
        assertTrue(colours.contains(0x8F169f4e));
        // The promotion shows as exactly one marker.
        assertEquals(1, markersTitled(map, "Bus tour").size());
        assertEquals(37.3886, map.getCameraPosition().target.latitude, 1e-6);
        // The camera starts on the user's latitude at zoom 17.5.
        assertEquals(17.5f, map.getCameraPosition().zoom, 0f);
        // The bus parked at the depot is off its line, so it is hidden; the others are shown.
        Marker parked = markersTitled(map, "Bus 900").get(0);
        // The parked bus keeps a marker, but an invisible one.
        assertFalse(parked.isVisible());
        assertTrue(markersTitled(map, "Bus ").stream().filter(m -> m != parked).allMatch(Marker::isVisible));
        assertTrue(requests().contains("GET " + H + "sev/posicionvehiculos"));
    }

    @Test
    public void filterShowsStopsAndTappingOneShowsArrivalsInBottomSheet() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        IconographicMapFragment screen = mapScreen(main);
        GoogleMap map = mapOf(screen);
        // The stops filter from the options menu puts stop markers on the map.
        pickFromMenu(main, R.id.menu_stops);
        waitUntil(() -> markersTitled(map, "Stop L1 1").size() == 1);
        // tap is given the map view along with the marker to tap.
        tap(map, markersTitled(map, "Stop L1 1").get(0), screen.getView().findViewById(R.id.mapa));
        View sheet = screen.getView().findViewById(R.id.bottom_sheet);
        waitUntil(() -> BottomSheetBehavior.from(sheet).getState() == BottomSheetBehavior.STATE_EXPANDED);
        assertEquals("Stop L1 1", ((TextView) sheet.findViewById(R.id.bottom_sheet_title)).getText().toString());
        // The snippet lists the line and the vehicle coming to the stop.
        assertTrue(((TextView) sheet.findViewById(R.id.bottom_sheet_snippet)).getText().toString().contains(" 1  bus 1"));

        // A vehicle poll that starts while a stop's request is pending leaves that request alone:
        // the resume queues a poll that runs before the stop's answer can arrive.
        screen.onPause();
        screen.onResume();
        // The second stop's answer must still be shown: its title appears and no spinner remains.
        tap(map, markersTitled(map, "Stop L1 2").get(0), screen.getView().findViewById(R.id.mapa));
        waitUntil(() -> ((TextView) sheet.findViewById(R.id.bottom_sheet_title)).getText().toString().equals("Stop L1 2") && !progressShown());

        // A stop that no line serves has no vehicles coming.
        tap(map, markersTitled(map, "Depot").get(0), screen.getView().findViewById(R.id.mapa));
        waitUntil(() -> ((TextView) sheet.findViewById(R.id.bottom_sheet_title)).getText().toString().equals("Depot"));
        // The snippet shows the novehiclesyet text.
        assertEquals(main.getString(R.string.novehiclesyet), ((TextView) sheet.findViewById(R.id.bottom_sheet_snippet)).getText().toString());
    }

    @Test
    public void pointArgumentsDrawWalkingRouteThatFilterDeletes() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        Bundle target = new Bundle();
        // The target point arrives as latitude and longitude strings.
        target.putString("lat", "37.3906");
        target.putString("lon", "-5.9923");
        IconographicMapFragment first = mapScreen(main);
        main.openSection(ActivityMain.Section.iconografico, target);
        // openSection replaces the map fragment, so the wait is for a different instance that is
        // resumed.
        waitUntil(() -> mapScreen(main) != first && mapScreen(main).isResumed());
        GoogleMap map = mapOf(mapScreen(main));
        // A single "Total: " marker sums up the walking route.
        waitUntil(() -> markersTitled(map, "Total: ").size() == 1);
        // The walking route is asked of the Google Directions service from the user's position to
        // the target.
        assertTrue(requests().stream().anyMatch(r -> r.startsWith("GET https://maps.googleapis.com/maps/api/directions/json?origin=37.3886,-5.9953&destination=37.3906,-5.9923")));
        // The walking route is the one opaque 0xFF007FFF line.
        assertTrue(map.getPolylines().stream().anyMatch(l -> l.getColor() == 0xFF007FFF));
        // The delete menu item removes both the route's marker and its line.
        pickFromMenu(main, R.id.menu_delete);
        assertTrue(markersTitled(map, "Total: ").isEmpty());
        assertFalse(map.getPolylines().stream().anyMatch(l -> l.getColor() == 0xFF007FFF));
        // The route request has ended, so coming back to the screen shows no spinner.
        mapScreen(main).onPause();
        mapScreen(main).onResume();
        assertFalse(progressShown());
    }

    @Test
    public void directionsErrorShowsAlert() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        // The map is made ready before the network goes down, so only the directions request
        // fails.
        mapOf(mapScreen(main));
        networkDown();
        Bundle target = new Bundle();
        target.putString("lat", "37.3906");
        target.putString("lon", "-5.9923");
        main.openSection(ActivityMain.Section.iconografico, target);
        // The failure shows the msg_TADActionError alert and leaves no spinner.
        waitUntil(() -> main.getString(R.string.msg_TADActionError).equals(alertText()));
        assertFalse(progressShown());
    }

    private static long updateOffers() {
        // Counts every AppCompat alert shown so far; the update offer is the only one these tests
        // expect.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count();
    }

    @Test
    public void newerCityDataVersionOffersUpdateThatDownloadsAgain() throws Exception {
        // A first city is downloaded, then the test server publishes a newer version of it.
        ActivityWelcome welcome = downloadFirstCity(36.53, -6.29);
        server.publishNewVersion("cad");
        welcome.findViewById(R.id.buttonB).performClick();
        ActivityMain main = follow(welcome, ActivityMain.class);
        waitUntil(() -> updateOffers() == 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Download and version-check counts are taken before confirming, so later growth can be
        // measured.
        int before = (int) requests().stream().filter(r -> r.endsWith("cad/citydata")).count();
        long checks = requests().stream().filter(r -> r.endsWith("cad/citydata/version")).count();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the offer starts a fresh main activity.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null
                && shadowOf(main).peekNextStartedActivity().getComponent().getClassName().equals(ActivityMain.class.getName()));
        ActivityMain updated = follow(main, ActivityMain.class);
        // Exactly one more city-data download was made.
        assertEquals(before + 1, requests().stream().filter(r -> r.endsWith("cad/citydata")).count());

        // The new main screen checks the version again and, up to date now, offers nothing.
        mapOf(mapScreen(updated));
        waitUntil(() -> requests().stream().filter(r -> r.endsWith("cad/citydata/version")).count() > checks);
        settle(1000);
        // Still one offer in total after settling means the new screen, now up to date, offered
        // nothing.
        assertEquals(1, updateOffers());
    }

    @Test
    public void sameVersionOffersNoUpdateAndStatisticsAreSentOncePerCityChange() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        mapOf(mapScreen(main));
        // statsPending turning false marks the statistics report as done.
        waitUntil(() -> !MyApplication.controller.statsPending);
        assertTrue(requests().contains("GET " + H + "sev/citydata/version"));
        // A matching version shows no alert.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        List<String> stats = requests().stream().filter(r -> r.contains("instalaciones?c=sev")).collect(Collectors.toList());
        // A city change sends exactly one statistics report.
        assertEquals(1, stats.size());
        // Resuming again sends no second report.
        long polls = requests().stream().filter(r -> r.endsWith("posicionvehiculos")).count();
        mapScreen(main).onPause();
        mapScreen(main).onResume();
        // A new vehicle poll proves the resume has run before the report count is checked again.
        waitUntil(() -> requests().stream().filter(r -> r.endsWith("posicionvehiculos")).count() > polls);
        assertEquals(1, requests().stream().filter(r -> r.contains("instalaciones?c=sev")).count());
    }

    @Test
    public void notificationBannersShowOneAtATime() throws Exception {
        ActivityMain main = openMainScreen(37.3886, -5.9953);
        ViewGroup corner = main.findViewById(R.id.snack_corner);
        // The banners share one corner and show one at a time.
        waitUntil(() -> corner.getChildCount() == 1);
        assertEquals("Normal service on every line.", ((TextView) corner.findViewById(R.id.messageText)).getText().toString());
        corner.findViewById(R.id.closeButton).performClick();
        // Closing the first banner brings in the next one.
        waitUntil(() -> corner.getChildCount() == 1 && ((TextView) corner.findViewById(R.id.messageText)).getText().toString().startsWith("Works at stop"));
        assertTrue(requests().contains("GET " + H + "sev/estadoparadas"));
    }

    @Test
    public void closestStopIsTheNearestOneNotTheFirst() throws Exception {
        downloadFirstCity(37.3886, -5.9953);
        android.location.Location user = new android.location.Location("test");
        user.setLatitude(37.3986);
        user.setLongitude(-5.9878);
        // From this point stop 16 is the nearest, though it is not the first stop in the data.
        assertEquals("16", CityData.findClosestStop(user).stopId);
    }
}
