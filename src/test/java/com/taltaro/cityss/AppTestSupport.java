package com.taltaro.cityss;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.taltaro.cityss.actividades.ciudad.ActivityCiudad;
import com.taltaro.cityss.actividades.main.ActivityMain;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.taltaro.cityss.actividades.splash.ActivitySplash;
import com.taltaro.cityss.actividades.welcome.ActivityWelcome;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import backend.BackendServer;

/**
 * Starts the backend stand-in once, points the JVM's proxy settings at it, and resets the city the
 * process keeps in static fields, so each test starts like a fresh install.
 */
public abstract class AppTestSupport {
    /**
     * Shared by all tests in the JVM, started lazily and never stopped, so its request log keeps
     * growing across tests.
     */
    protected static BackendServer server;
    /**
     * Index into server.requests() where the current test began; requests() slices from here.
     */
    private static int firstRequest;

    /**
     * synchronized plus the null check mean the server, proxy and trust-store properties are set
     * up only once per JVM. Port 0 lets the system choose a free port.
     */
    static synchronized BackendServer startServer() throws Exception {
        if (server == null) {
            server = BackendServer.start(0, new File("stubs/server/data"), new File("target/stub-server/truststore.p12"));
            String port = String.valueOf(server.port());
            // Every connection that honours the JVM proxy properties reaches the local server,
            // whatever host the app names. The trust store lets its certificate pass TLS.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", port);
            System.setProperty("javax.net.ssl.trustStore", server.trustStore().getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        return server;
    }

    /** Points the proxy settings at a port where nothing listens, as if the network were down. */
    protected static void networkDown() throws IOException {
        // Binding port 0 and closing the socket at once gives a port where nothing listens, so
        // connections through the proxy fail.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
            System.setProperty("https.proxyPort", String.valueOf(free.getLocalPort()));
        }
    }

    /**
     * Undoes networkDown. Only the ports change and the host stays 127.0.0.1. startServer must
     * have run first.
     */
    protected static void networkUp() {
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
    }

    /** Sets the backend's clock to this UTC time of day; the clock then stands still. */
    protected static void serverTime(String hhmmss) {
        // hhmmss must be HH:MM:SS with two digits each, such as "10:03:20", or Instant.parse
        // throws.
        server.setClock(Clock.fixed(Instant.parse("2026-12-14T" + hhmmss + "Z"), ZoneOffset.UTC));
    }

    @Before
    public void freshProcessState() throws Exception {
        // The order matters: the server must exist before networkUp and serverTime use it. An
        // earlier test may have left the network down or moved the clock.
        startServer();
        networkUp();
        serverTime("10:03:20");
        // Taken after the setup above, so requests() holds only this test's traffic.
        firstRequest = server.requests().size();
        // These static fields outlive activities. They are cleared so that no city looks already
        // chosen.
        CityData.cityId = null;
        ActivityMain.loadedCityId = null;
        ActivityCiudad.selectedCityId = null;
    }

    /** The requests the backend served during this test. */
    protected static List<String> requests() {
        List<String> all = server.requests();
        return all.subList(firstRequest, all.size());
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants location and puts a GPS fix at lat/lon, as a device would report it. */
    protected static void setLocation(double lat, double lon) {
        // Permission is granted before the fix arrives, so an activity that checks it on start
        // sees location available.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadow.simulateLocation(fix);
    }

    /** The activity the given one started last, built and shown from that intent. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) throws InterruptedException {
        // getNextStartedActivity removes the intent, so a later call on the same activity sees the
        // one after it.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails if the app went somewhere else, before the wrong class is built.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The city list as the app shows it from its start, with the user near the given point. */
    protected static ActivityCiudad openCityList(double lat, double lon) throws InterruptedException {
        setLocation(lat, lon);
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        ActivityCiudad cities = follow(splash, ActivityCiudad.class);
        RecyclerView list = cities.findViewById(R.id.cityList);
        // Waits for both the data and a bound holder at position 0, so callers can click it
        // straight away.
        waitUntil(() -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null);
        return cities;
    }

    /** From the start: the city list near Cadiz, a tap on its first city, and the download. */
    protected static ActivityWelcome downloadFirstCity() throws InterruptedException {
        return downloadFirstCity(36.53, -6.29);
    }

    /** The same with the user near lat/lon, so the nearest city is the one downloaded. */
    protected static ActivityWelcome downloadFirstCity(double lat, double lon) throws InterruptedException {
        ActivityCiudad cities = openCityList(lat, lon);
        RecyclerView list = cities.findViewById(R.id.cityList);
        // Position 0 is the city nearest the set location, because the list is ordered by
        // distance.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return follow(cities, ActivityWelcome.class);
    }

    /** From the start to the main screen of the city nearest lat/lon, through the welcome screen. */
    protected static ActivityMain openMainScreen(double lat, double lon) throws InterruptedException {
        ActivityWelcome welcome = downloadFirstCity(lat, lon);
        welcome.findViewById(R.id.buttonB).performClick();
        // Counted before following, so the wait below ignores vehicle requests from earlier
        // screens.
        int served = server.requests().size();
        ActivityMain main = follow(welcome, ActivityMain.class);
        // The map has loaded once it asks for the vehicles.
        waitUntil(() -> server.requests().subList(served, server.requests().size()).stream().anyMatch(r -> r.endsWith("posicionvehiculos")));
        return main;
    }

    protected static GoogleMap mapOf(Fragment host) throws InterruptedException {
        // A one-element array lets the callback store the map. The callback may arrive later,
        // hence the wait.
        GoogleMap[] map = {null};
        ((SupportMapFragment) host.getChildFragmentManager().findFragmentById(R.id.mapa)).getMapAsync(m -> map[0] = m);
        waitUntil(() -> map[0] != null);
        return map[0];
    }

    protected static List<Marker> markersTitled(GoogleMap map, String prefix) {
        // Markers without a title are skipped rather than causing a throw.
        return map.getMarkers().stream().filter(m -> m.getTitle() != null && m.getTitle().startsWith(prefix)).collect(Collectors.toList());
    }

    /**
     * A finger on the marker, after zooming in on it as a user would; the buses are hidden first
     * so that none lies over it.
     */
    protected static void tap(GoogleMap map, Marker marker, View surface) {
        markersTitled(map, "Bus ").forEach(bus -> bus.setVisible(false));
        // Zoom 19 spreads nearby markers apart, so the touch lands on this one.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 19f));
        Point p = map.getProjection().toScreenLocation(marker.getPosition());
        // DOWN and UP share one timestamp, so the gesture reads as a tap and not a long press.
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    /** Opens the popup of the toolbar's menu button and picks the item. */
    protected static void pickFromMenu(ActivityMain main, int item) {
        main.menuButton.performClick();
        // Idling lets the popup window attach before its root view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is taken to be the root view added last.
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        ListView list = findList(WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]));
        for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
            // Items are matched by id, not by position, so the menu order may change.
            if (((MenuItem) list.getAdapter().getItem(pos)).getItemId() == item) {
                list.performItemClick(null, pos, pos);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no such menu item");
    }

    private static ListView findList(View view) {
        // Depth-first search that returns the first ListView found, or null.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The section the main screen shows now. */
    protected static Fragment shown(ActivityMain main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frameVistaPrincipal);
    }

    /** Opens a drawer item's section at once, so that its first request has only just gone out. */
    protected static Fragment openFromDrawer(ActivityMain main, int item) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        main.getSupportFragmentManager().executePendingTransactions();
        return shown(main);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last, or null. */
    protected static String alertText() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none.
        View message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : ((TextView) message).getText().toString();
    }

    /** Whether one of the app's progress dialogs, a bar under "Sending…", is on screen. */
    protected static boolean progressShown() {
        // Recognised by shape: a showing AlertDialog whose custom view has a ProgressBar as its
        // first child.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d instanceof android.app.AlertDialog)
                .map(d -> shadowOf((android.app.AlertDialog) d).getView())
                .anyMatch(v -> v instanceof ViewGroup && ((ViewGroup) v).getChildAt(0) instanceof android.widget.ProgressBar);
    }

    /** Runs the main looper for this many real milliseconds, so that an answer that should not come has had its time. */
    protected static void settle(long millis) throws InterruptedException {
        // Wall-clock time, with the looper kept running. waitUntil's 20 s limit still applies, so
        // settle(25000) would end in its timeout error.
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 20 s. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is real time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Each round moves the looper clock 50 ms and sleeps 10 ms of real time. A 2000 ms
            // posted delay therefore runs after about 40 rounds, while other threads get time to
            // deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
