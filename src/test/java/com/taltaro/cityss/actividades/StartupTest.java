/*
 * Covers the app's start, from the splash screen through the city list, the city download and the
 * welcome screen, plus a restart with a stored city. Tests either build an activity directly or
 * use the shared helpers openCityList and downloadFirstCity, which chain activities by taking the
 * intent each one starts and building the next from it. Failures are produced with networkDown
 * before the step under test, and the recorded request list shows which backend calls happened;
 * CityData.cityId is cleared before each test, so downloads and restarts begin without a chosen
 * city.
 */
package com.taltaro.cityss.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.taltaro.cityss.AppTestSupport;
import com.taltaro.cityss.CityData;
import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.ciudad.ActivityCiudad;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.actividades.splash.ActivitySplash;
import com.taltaro.cityss.actividades.welcome.ActivityWelcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppTestSupport {

    /**
     * Prefix of the backend URLs; joined with a path it matches the recorded request lines.
     */
    private static final String H = "http://api-host.example/backend-context-root/jersey/";

    @Test
    public void splashFetchesConfigurationThenOpensCityListWithoutStoredCity() throws Exception {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // follow fails unless the splash starts the city list, the screen it opens when no city is
        // stored.
        follow(splash, ActivityCiudad.class);
        assertTrue(requests().contains("GET " + H + "configuracion"));
    }

    @Test
    public void splashClosedDuringItsDelayOpensNothing() throws Exception {
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
        // Destroying the splash before its delay ends must cancel what the delay would run: after
        // two seconds of looper time nothing is started and the configuration is never requested.
        splash.pause().stop().destroy();
        settle(2000);
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
        assertFalse(requests().contains("GET " + H + "configuracion"));
    }

    @Test
    public void splashWithServerDownOffersRetryThatReachesCityList() throws Exception {
        // With the network down the configuration request fails and a dialog offers exit and
        // retry.
        networkDown();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Exit is on the positive button and retry on the negative one.
        assertEquals(splash.getString(R.string.salir), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(splash.getString(R.string.reiterar), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The network comes back before retry is tapped, so the repeated request succeeds and the
        // city list opens.
        networkUp();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        follow(splash, ActivityCiudad.class);
    }

    @Test
    public void exitButtonOfNetworkErrorDialogClosesTheApp() throws Exception {
        networkDown();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The exit button finishes the splash, which the wait observes.
        waitUntil(splash::isFinishing);
    }

    @Test
    public void cityListShowsNearestCityFirstWithIconsAndFooterLink() throws Exception {
        ActivityCiudad cities = openCityList(36.53, -6.29);
        RecyclerView list = cities.findViewById(R.id.cityList);
        // The city request carries the user's coordinates, and for this position two cities come
        // back with Cadiz first.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(requests().contains("GET " + H + "ciudades?lat=36.53&lon=-6.29"));
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Cadiz", ((TextView) first.itemView.findViewById(R.id.city_name)).getText().toString());
        // Cadiz's icon is the drawable named after its id; Seville's comes from the configuration.
        assertNotNull(((ImageView) first.itemView.findViewById(R.id.city_image)).getDrawable());
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertNotNull(((ImageView) second.itemView.findViewById(R.id.city_image)).getDrawable());
        assertEquals("CitySS\nYour city by bus", ((TextView) cities.findViewById(R.id.cityName)).getText().toString());
        // The footer info button opens a web page as an ACTION_VIEW intent.
        cities.findViewById(R.id.ciudad_info).performClick();
        Intent link = shadowOf(cities).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://tours.example/en/info", link.getDataString());
    }

    @Test
    public void cityListResumedAgainReloadsAndEndsItsDialog() throws Exception {
        setLocation(36.53, -6.29);
        ActivityController<ActivityCiudad> cities = Robolectric.buildActivity(ActivityCiudad.class).setup();
        // Waiting until the progress dialog is gone makes sure the first load has fully ended
        // before the count of served requests is taken.
        waitUntil(() -> requests().contains("GET " + H + "ciudades?lat=36.53&lon=-6.29") && !progressShown());
        int served = requests().size();
        // Pausing and resuming triggers a second load; the test then needs a new request, no
        // progress dialog left on screen, and still two rows.
        cities.pause().resume();
        waitUntil(() -> requests().size() > served && !progressShown());
        assertEquals(2, ((RecyclerView) cities.get().findViewById(R.id.cityList)).getAdapter().getItemCount());
    }

    @Test
    public void choosingACityDownloadsItsDataAndOpensWelcome() throws Exception {
        downloadFirstCity();
        // The download sets the city id and its localized names in CityData.
        assertEquals("cad", CityData.cityId);
        assertEquals("Cadiz", CityData.names.get("en"));
        // The two traceable lines get their traces; the line marked trz 0 does not.
        assertEquals(2, CityData.polylines.size());
        assertTrue(requests().contains("GET " + H + "cad/lineas/1/variantes/1/trazado"));
        assertTrue(requests().contains("GET " + H + "cad/experiencias"));
        // The downloaded city JSON is held by the controller's data source, and the statsPending
        // flag is set.
        assertNotNull(MyApplication.controller.dataSource.getCityJson());
        assertTrue(MyApplication.controller.statsPending);
    }

    @Test
    public void failedDownloadShowsErrorDialog() throws Exception {
        ActivityCiudad cities = openCityList(36.53, -6.29);
        // Cut only after the list is shown, so just the city download fails.
        networkDown();
        RecyclerView list = cities.findViewById(R.id.cityList);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(cities.getString(R.string.error_alert_btnOK), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // A failed download leaves no city id set.
        assertEquals(null, CityData.cityId);
    }

    @Test
    public void welcomeOpensTicketSiteAndEntersMainScreen() throws Exception {
        ActivityWelcome welcome = downloadFirstCity();
        welcome.findViewById(R.id.buttonA).performClick();
        Intent ticket = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ticket.getAction());
        assertEquals("https://tours.example/en/tickets", ticket.getDataString());
        // The second button leads to the main screen; only the started intent is checked, and that
        // activity is not built.
        welcome.findViewById(R.id.buttonB).performClick();
        assertEquals(ActivityMain.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restartRestoresStoredCityWithoutDownload() throws Exception {
        downloadFirstCity();
        // Clearing only the in-memory id, while what the download stored stays, acts like a new
        // process for an app that already has a city.
        CityData.cityId = null;
        // With the network down any request would fail, and the unchanged count of served requests
        // below shows the restart made none.
        networkDown();
        int served = requests().size();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // With a stored city the splash goes straight to the main screen instead of the city list.
        follow(splash, ActivityMain.class);
        assertEquals("cad", CityData.cityId);
        // The line traces are restored from storage too, two of them as after the download.
        assertEquals(2, CityData.polylines.size());
        assertEquals(served, requests().size());
    }
}
