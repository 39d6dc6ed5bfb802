/*
 * Shows a Google map of the loaded city's transit network: line polylines, stop and point markers
 * chosen by three menu filters, and vehicle markers refreshed every 10 seconds. Tapping a stop
 * marker fetches the vehicles near that stop and lists them, coloured by line, in a bottom sheet.
 * onResume asks for the map asynchronously, and onMapReady sets the listeners, moves the camera,
 * draws the overlays and, when a coordinate was passed in, requests and draws a directions route
 * from the user's position. Polling runs on the main handler and stops in onPause, and onStop
 * cancels network requests by tag. The fragment also compares the city-data version with the
 * server, offers a download, and restarts ActivityMain once the download succeeds.
 */
package app.navigation;

import app.network.RequestQueueHolder;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltaro.cityss.CityData;
import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.ciudad.ActivityCiudad;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.lineasjson.JsonCityData;
import com.taltaro.cityss.lineasjson.posicionvehiculos.Posicionvehiculos;
import com.taltaro.cityss.lineasjson.posicionvehiculos.Vehiculo;
import com.taltaro.cityss.util.ColorParser;
import com.taltaro.cityss.util.DeviceIdUtil;
import com.taltaro.cityss.util.LocationHelper;
import com.taltaro.cityss.util.NotificationPoller;
import com.taltaro.cityss.util.UiHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import app.network.ApiEndpoints;
import app.network.UrlBuilder;
import app.network.VolleyRequestSender;
import app.download.CityDataDownloader;
import app.config.BuildFlags;
import app.nearby.NearbyVehicle;
import language.LanguageManager;
import map.MapConstants;
import map.MapPoint;
import map.MarkerData;
import map.VehicleMarker;
import permission.PermissionFragment;

public class IconographicMapFragment extends PermissionFragment implements GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnMapClickListener, OnMapReadyCallback, UiHelper.OnDialogButtonListener, CityDataDownloader.ResultCallback {
    /**
     * Recomputes the map padding on every bottom-sheet state change, so the map's controls move
     * above the sheet while it is expanded.
     */
    final BottomSheetBehavior.BottomSheetCallback sheetCallback;
    /**
     * Static, so the last stop shown outlives this view; onResume uses these three values to
     * refill the sheet when it is still expanded.
     */
    private static String selectedTitle;
    private static String selectedSnippet;
    private static String selectedStopId;
    /**
     * Set from the tapped stop point's name just before showStopInfo runs.
     */
    private String selectedStopCode;
    /**
     * Reset to (0,0) on the first resume; onCameraIdle measures how far the camera target has
     * moved from it.
     */
    private LatLng lastCenter;
    /**
     * The camera is placed only on the first onMapReady after each onCreateView, which resets this
     * to false.
     */
    private boolean initialCameraSet;
    /**
     * Language used for the last marker load; onMapReady compares it with the cached language to
     * decide whether the map points must be reloaded.
     */
    private String lastLanguage;
    /**
     * Vehicle id to VehicleMarker. It is rebuilt on each vehicle response and set to null by
     * clearMap.
     */
    private Map vehicleMarkers;
    /**
     * updateNearbyIcon shows the nearby icon only when the user is within this many metres of the
     * stop; 2500 m shows it and 3200 m hides it.
     */
    private final int nearbyRadiusMeters = 3000;
    /**
     * Dialog id passed to showDialog in onResult and matched again in onButtonClick, so a retry
     * click can be told apart from other dialogs.
     */
    private final int dialogRequestCode = 80;
    /**
     * Read from a string resource in onCreateView and handed to each new VehicleMarker.
     */
    private String unitLabel;
    /**
     * Set in onAttach; most requests, dialogs and views are built with it.
     */
    private Context context;
    private FragmentActivity activity;
    private GoogleMap map;
    private BottomSheetBehavior bottomSheet;
    private FrameLayout bottomSheetContainer;
    /**
     * The delete-route item of the most recently opened popup menu. It stays null until the menu
     * is first opened, and updateFilterMenu does nothing before then.
     */
    private MenuItem filterMenuItem;
    /**
     * Set in onCreateView and consumed by the next onResume, which then resets lastCenter.
     */
    private boolean firstResume = false;
    /**
     * Gate used by onCameraIdle before it compares the camera centre with lastCenter.
     */
    private Boolean updatePending = false;
    private ImageView iconImage;
    private ImageView nearbyIcon;
    private TextView titleView;
    private TextView snippetView;
    private FloatingActionButton locateButton;
    /**
     * Created in onCreateView. It is shown while stop and route requests run, and dismissed on
     * their completion and in onStop, onDestroyView and onDestroy.
     */
    private UiHelper.ProgressHandle loadingIndicator;

    /**
     * Filter flags read by refreshMapOverlays. Lines and promotion markers start visible; the
     * other two marker sets start hidden.
     */
    private boolean showRoutes = true;
    private boolean showStops = false;
    private boolean showBuses = false;
    /**
     * Set once onMapReady has a map. drawPolyline, addMarkers, enableMyLocation and refreshTask do
     * nothing until then.
     */
    private boolean mapReady = false;
    /**
     * Keeps onResume from posting a second refreshTask chain while one is already running; onPause
     * clears it.
     */
    private boolean refreshScheduled = false;
    /**
     * True while a vehicle-position request is in flight. refreshTask skips polling while it is
     * set, and both vehicle listeners and onStop clear it.
     */
    private boolean updatingVehicles = false;
    /**
     * Marker id to MapPoint for every marker that addMarkers placed; onMarkerClick resolves taps
     * through it, and clearMap empties it.
     */
    private final Map markersById = new HashMap<>();
    /**
     * Line key to the Polyline currently on the map; drawPolyline removes the old entry before
     * replacing it.
     */
    private final Map polylines = new HashMap<>();
    /**
     * Created only when the user accepts the update dialog; onDestroyView detaches its listener
     * and drops it.
     */
    private CityDataDownloader dataLoader;
    /**
     * Bound to the main looper, so refreshTask and the map calls it makes run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced by the device locale's language in onCreateView and sent with directions requests.
     */
    private String language = "en";
    /**
     * onCameraIdle re-orients vehicle markers only when the bearing differs from this value.
     */
    private float lastBearing = 0f;

    /**
     * onResult sets this to false before restarting ActivityMain, so the onPause that follows
     * leaves location connected; onResume sets it back to true.
     */
    private boolean locationEnabled = true;
    /**
     * Tag for most of this fragment's requests; onStop cancels everything sent with it.
     */
    private final String logTag = getClass().getName();
    // Vehicle polls have their own tag, so cancelling them leaves the fragment's other requests.
    private final String vehiclesTag = logTag + "vehiculos";

    /**
     * True from sending a route request until its response or error arrives; onResume shows the
     * spinner again while it is set.
     */
    private boolean pendingRoute = false;
    /**
     * True once a route is drawn. It controls the delete-route menu item and is cleared when that
     * item is used.
     */
    private boolean hasRoute = false;
    /**
     * Destination from the "lat"/"lon" arguments or from applyArguments; onCreateView clears it.
     */
    private Location targetLocation = null;

    /**
     * Only builds the sheet callback, which must exist before onCreateView registers it.
     */
    public IconographicMapFragment() {
        this.sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                IconographicMapFragment.this.applyMapPadding(newState);
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        };
    }

    /**
     * Dismissing the spinner and clearing pendingRoute first makes both branches end the loading
     * state. When RouteDrawer finds no route, an alert is shown and nothing is drawn.
     */
    private void drawRoute(org.json.JSONObject response) {
        loadingIndicator.dismiss();
        pendingRoute = false;

        final String routeString = response.toString();

        if (!RouteDrawer.hasRoute(response)) {
            UiHelper.getInstance().showAlert(getString(R.string.sin_ruta), context);
            return;
        }

        RouteDrawer.showRoute(routeString, map, true);
        // Marks a route as drawn, so updateFilterMenu then shows, enables and checks the delete
        // item.
        hasRoute = true;
        updateFilterMenu();
    }

    /**
     * Removes any polyline already stored under the same key before adding the new one, so each
     * line has at most one polyline; its visibility follows showRoutes.
     */
    private void drawPolyline(String lineKey, PolylineOptions options) {
        if (!mapReady) return;

        Polyline existing = (Polyline) polylines.get(lineKey);
        if (existing != null) existing.remove();

        Polyline polyline = map.addPolyline(options);
        polylines.put(lineKey, polyline);
        polyline.setVisible(showRoutes);
    }

    /**
     * Wipes every map object and redraws by the current filters. Promotion markers appear only
     * together with the lines.
     */
    private void refreshMapOverlays() {
        clearMap();

        if (showRoutes) {
            drawLines(true);
            addMarkers(MapPoint.promotions);
        }
        if (showStops) addMarkers(MapPoint.stops);
        // The third filter adds MapPoint.pointsOfInterest; vehicle markers come back through
        // refreshTask.
        if (showBuses) addMarkers(MapPoint.pointsOfInterest);

        // Posting refreshTask at once brings back the vehicle markers that clearMap removed,
        // without waiting 10 seconds. Removing it first keeps a single repeating chain.
        mainHandler.removeCallbacks(refreshTask);
        mainHandler.post(refreshTask);
    }

    /**
     * Top padding is the theme's action bar height; bottom padding is the sheet's height only in
     * state 3, which is BottomSheetBehavior.STATE_EXPANDED. For example, an actionBarSize of 56dp
     * at density 3 gives 168 px of top padding.
     */
    private void applyMapPadding(int state) {
        if (map == null) return;

        TypedValue tv = new TypedValue();
        boolean resolved = activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);

        // Stays 0 when the theme has no actionBarSize attribute, so the map then gets no top
        // padding.
        int actionBarHeight = 0;
        if (resolved) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, metrics);
        }

        // For every other state (hidden, collapsed, dragging) the bottom padding returns to 0.
        if (state == 3) {
            map.setPadding(0, actionBarHeight, 0, bottomSheetContainer.getHeight());
        } else {
            map.setPadding(0, actionBarHeight, 0, 0);
        }
    }

    /**
     * False when location is disabled or unknown. Otherwise true when the closest stop has a
     * location and lies under 50 * 1000 = 50000 m away. updateLocateButton uses the result.
     */
    private boolean isNearAnyStop() {
        if (LocationHelper.getInstance().isLocationDisabled(context)) return false;

        Location userLocation = LocationHelper.getInstance().getLocation();
        if (userLocation == null) return false;

        CityData.NearestResult nearest = CityData.findClosestStop(userLocation);
        return nearest != null &&
            nearest.location != null &&
            userLocation.distanceTo(nearest.location) < 50 * 1000;
    }

    /**
     * Fetches the server's city-data version and passes its "v" field to showUpdateDialog. When
     * the field is missing the value stays null, which never equals CityData.version, so the
     * dialog still appears.
     */
    private void checkAppVersion() {
        final String url = ApiEndpoints.getCityDataVersionUrl();

        final VolleyRequestSender request = new VolleyRequestSender(url);
        request.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String remoteVersion = null;
                try {
                    remoteVersion = response.getString("v");
                } catch (Exception e) {
                    Log.e("Exception", e.getMessage() != null ? e.getMessage() : "");
                }
                IconographicMapFragment.this.showUpdateDialog(remoteVersion);
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                request.logError(error);
            }
        });
        // Sent under logTag, so onStop cancels it if it has not returned yet.
        request.sendGetRequest(context, logTag, true);
    }

    /**
     * Both listeners clear statsPending, so one report is attempted per pending flag whether or
     * not the server accepts it.
     */
    private void sendStatistics(String cityId, String latitude, String longitude, String deviceId) {
        final String url = ApiEndpoints.getFacilitiesUrl(cityId, latitude, longitude, deviceId);

        final VolleyRequestSender request = new VolleyRequestSender(url);
        request.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyApplication.controller.statsPending = false;
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyApplication.controller.statsPending = false;
            }
        });
        request.sendGetRequest(context, logTag, true);
    }

    /**
     * With visible true, every traceable line that has options is redrawn. With false, only lines
     * not yet in polylines are drawn; refreshTask calls it that way, so lines added to CityData
     * later appear without redrawing the rest.
     */
    private void drawLines(boolean visible) {
        for (java.util.Map.Entry<String, CityData.Line> entry : (java.util.Set<java.util.Map.Entry<String, CityData.Line>>) CityData.lines.entrySet()) {
            if (!entry.getValue().traceable) continue;

            String key = entry.getKey();
            PolylineOptions options = (PolylineOptions) CityData.polylines.get(key);

            // Lines with no PolylineOptions in CityData.polylines are never drawn.
            boolean needsDraw = (options != null) && ((polylines.get(key) == null) || visible);
            if (needsDraw) drawPolyline(key, options);
        }
    }

    /**
     * Route requests use their own tag, distinct from logTag and vehiclesTag.
     */
    private void requestRoute(Location origin, Location dest, String language) {
        final String url = UrlBuilder.buildDirectionsUrl(origin, dest, language, "es");
        final VolleyRequestSender req = new VolleyRequestSender(url);
        req.setListener(new com.android.volley.Response.Listener<org.json.JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject response) {
                IconographicMapFragment.this.drawRoute(response);
            }
        });
        req.setErrorListener(new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // The error path clears the spinner and pendingRoute just as drawRoute does, then
                // shows a generic alert.
                req.logError(error);
                loadingIndicator.dismiss();
                pendingRoute = false;
                UiHelper.getInstance().showGenericAlert(IconographicMapFragment.this.context);
            }
        });
        req.sendGetRequest(context, logTag + "ruta", true);
    }

    /**
     * Points are reloaded when asked to, or when the stop list has never been loaded.
     */
    private void loadMarkerIcons(Boolean init) {
        if (init || MapPoint.stops == null) {
            MapPoint.loadPoints(context);
        }
    }

    /**
     * Shown only when the remote version differs from CityData.version, including when it is null.
     * Accepting it starts the download with this fragment as callback, so the outcome arrives in
     * onResult.
     */
    private void showUpdateDialog(String v) {
        if (!CityData.version.equals(v)) {
            new AlertDialog.Builder(context)
                .setTitle(R.string.titulo_update_disponible)
                .setMessage(R.string.mensaje_update_disponible)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (dataLoader == null) {
                            dataLoader = new CityDataDownloader();
                        }
                        dataLoader.start(JsonCityData.URLBase, context, activity, IconographicMapFragment.this, true);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
        }
    }

    /**
     * Each marker is registered under its map id so onMarkerClick can resolve it to its MapPoint.
     * Markers added elsewhere, such as vehicle markers, are not registered and get default click
     * handling.
     */
    private void addMarkers(ArrayList points) {
        if (!mapReady) return;

        for (Object obj : points) {
            MapPoint mp = (MapPoint) obj;
            Marker marker = map.addMarker(mp.options);
            markersById.put(marker.getId(), mp);
        }
    }

    // Haversine distance
    private double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        // Uses an earth radius of 6366000 m. Example: 0.01 degrees of latitude apart on the same
        // meridian gives a = sin²(0.0000873) ≈ 7.62e-9, sqrt ≈ 8.73e-5, and 12732000 × 8.73e-5 ≈
        // 1111 m. onCameraIdle compares this result with 500 m.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
            Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double earthRadius = 6366000; // meters
        return earthRadius * 2 * Math.asin(Math.sqrt(a));
    }

    /**
     * Statistics are sent only when statistics is set and a report is pending. Coordinates default
     * to "0.0" when location is off, missing, or the literal text "NULL" in any case.
     */
    private void reportLocation() {
        if (!BuildFlags.statistics) {
            return;
        }

        if (MyApplication.controller.statsPending) {
            String lat = "0.0";
            String lng = "0.0";

            // Coordinates are read only while the helper is locating; otherwise both stay "0.0".
            if (LocationHelper.getInstance().isLocating()) {
                LocationHelper.LocationData loc = LocationHelper.getInstance().getCoordinates();
                if (loc != null && loc.latitude != null && loc.longitude != null) {
                    lat = (loc.latitude.toUpperCase().contentEquals("NULL")) ? "0.0" : loc.latitude;
                    lng = (loc.longitude.toUpperCase().contentEquals("NULL")) ? "0.0" : loc.longitude;
                }
            }

            // statsPending is cleared only by sendStatistics' listeners, so every resume before a
            // reply arrives sends another report.
            sendStatistics(CityData.cityId, lat, lng, DeviceIdUtil.getDeviceId());
        }
    }

    /**
     * Removes every marker and polyline from the map and drops the marker bookkeeping. With
     * vehicleMarkers null, the next vehicle response builds new markers instead of updating
     * removed ones.
     */
    private void clearMap() {
        updatingVehicles = true;
        markersById.clear();
        vehicleMarkers = null;
        if (map != null) map.clear();
        updatingVehicles = false;
    }

    /**
     * Ground resolution of the Web Mercator projection: 156543.03392 m per pixel at zoom 0 on the
     * equator, scaled by cos(latitude) and halved for each zoom level. At zoom 16 and latitude 0
     * it is 156543.03392 / 65536 ≈ 2.39 m, so the 4-pixel vehicle radius is about 9.55 m.
     */
    private double metersPerPixel(float zoom, double latitude) {
        double equator = 156543.03392;
        double rad = latitude * Math.PI / 180.0;
        double zoomFactor = Math.pow(2, zoom);
        return (equator * Math.cos(rad)) / zoomFactor;
    }

    /**
     * The icon is visible only when the user's location is known and within nearbyRadiusMeters of
     * the stop; clearing myLoc turns "too far" into the same invisible result as "unknown".
     */
    private void updateNearbyIcon(Location stopLoc) {
        Location myLoc = LocationHelper.getInstance().getLocation();

        if (myLoc != null) {
            float distance = myLoc.distanceTo(stopLoc);
            if (distance > nearbyRadiusMeters) {
                myLoc = null;
            }
        }

        nearbyIcon.setVisibility(myLoc != null ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Disabled and faded to 0.2 alpha when isNearAnyStop is false; fully opaque and enabled
     * otherwise.
     */
    private void updateLocateButton() {
        boolean nearStop = isNearAnyStop();

        locateButton.setEnabled(nearStop);
        locateButton.setAlpha(nearStop ? 1.0f : 0.2f);
    }

    /**
     * The delete-route item is checked, enabled and visible only while a route is drawn.
     */
    private void updateFilterMenu() {
        if (filterMenuItem != null) {
            filterMenuItem.setChecked(hasRoute);
            filterMenuItem.setEnabled(hasRoute);
            filterMenuItem.setVisible(hasRoute);
        }
    }

    private void refreshVehicles() {
        // Pending vehicle requests are cancelled first, so at most one vehicle response is
        // outstanding. They have their own tag, so the fragment's other requests keep running.
        RequestQueueHolder.getInstance(this.context).cancelRequests(this.vehiclesTag);

        // Sent under vehiclesTag, not logTag, so cancelling it leaves the fragment's other
        // requests in place.
        final String url = ApiEndpoints.getVehiclePositionsUrl();

        final VolleyRequestSender request = new VolleyRequestSender(url);
        request.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject aJson) {
                Posicionvehiculos acquiredVehicles = null;

                try {
                    acquiredVehicles = Convert_lineasjson2lineas.ConvertPosicionVehiculos(aJson.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Exception", e.getMessage() != null ? e.getMessage() : "");
                }

                // When conversion fails, acquiredVehicles stays null and the existing markers are
                // kept until the next poll.
                if (acquiredVehicles != null) {
                    final List<Vehiculo> listVehiculos = acquiredVehicles.getVehiculos();
                    // Old vehicle markers are removed from the map before a new table is built;
                    // each response therefore redraws the whole fleet.
                    if (IconographicMapFragment.this.vehicleMarkers != null) {
                        for (VehicleMarker market : (Collection<VehicleMarker>) IconographicMapFragment.this.vehicleMarkers.values()) {
                            market.removeMarkers();
                        }
                    }
                    try {
                        // Because the table is recreated for each response, the update branch
                        // below runs only when an id repeats within one response; the later entry
                        // then moves the marker made for the earlier one.
                        IconographicMapFragment.this.vehicleMarkers = new HashMap(listVehiculos.size());
                        // A 4-pixel radius in metres at the current zoom, always measured at
                        // MapConstants.baseLatitude rather than at each vehicle's position.
                        final double vehicleRadius = IconographicMapFragment.this.metersPerPixel(map.getCameraPosition().zoom, MapConstants.baseLatitude) * 4.0;

                        for (Vehiculo vehiculo : listVehiculos) {
                            final String key = vehiculo.getVehiculo();
                            try {
                                // Current and previous coordinates come as strings; a non-numeric
                                // value skips only this vehicle.
                                final LatLng actualPosition = new LatLng(Double.parseDouble(vehiculo.getLatitud()), Double.parseDouble(vehiculo.getLongitud()));
                                final LatLng oldPosition = new LatLng(Double.parseDouble(vehiculo.getRLatitud()), Double.parseDouble(vehiculo.getRLongitud()));

                                if (IconographicMapFragment.this.vehicleMarkers.get(key) == null) {
                                    String rotationString = vehiculo.getangulo();
                                    // A null or empty angle places the marker with rotation 0.
                                    final float rot = (rotationString == null || rotationString.isEmpty()) ? 0.0f : Float.parseFloat(rotationString);
                                    IconographicMapFragment.this.vehicleMarkers.put(key, new VehicleMarker(actualPosition, oldPosition, vehiculo, rot, map, unitLabel));
                                } else if (IconographicMapFragment.this.vehicleMarkers != null && IconographicMapFragment.this.vehicleMarkers.get(key) != null) {
                                    final VehicleMarker vehicleMarker = (VehicleMarker) IconographicMapFragment.this.vehicleMarkers.get(key);
                                    if (vehicleMarker != null) {
                                        vehicleMarker.updatePosition(actualPosition, oldPosition);
                                    }
                                }

                                // Every vehicle, new or updated, gets the radius for the current
                                // zoom.
                                if (IconographicMapFragment.this.vehicleMarkers != null && IconographicMapFragment.this.vehicleMarkers.get(key) != null) {
                                    final VehicleMarker vehicleMarker = (VehicleMarker) IconographicMapFragment.this.vehicleMarkers.get(key);
                                    if (vehicleMarker != null) {
                                        vehicleMarker.setRadius(vehicleRadius);
                                    }
                                }
                            } catch (NumberFormatException nfe) {
                                System.out.println("parse value is not valid : " + nfe);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Cleared even when parsing failed, so the next tick polls again.
                IconographicMapFragment.this.updatingVehicles = false;
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                request.logError(error);
                IconographicMapFragment.this.updatingVehicles = false;
            }
        });
        // Set before sending, so a tick that arrives while the request is in flight skips polling.
        this.updatingVehicles = true;
        request.sendGetRequest(this.context, this.vehiclesTag, true);
    }

    /**
     * Does nothing before the map is ready. Without location permission, setMyLocationEnabled
     * throws SecurityException, which is caught and logged only in debug builds.
     */
    private void enableMyLocation(GoogleMap map) {
        if (!mapReady) {
            return;
        }
        try {
            map.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            if (BuildFlags.debugLog) Log.e("cityidentity", e.getMessage() != null ? e.getMessage() : "error map");
        }
    }

    /**
     * Runs every 10 seconds: it polls vehicles, draws any missing lines and re-evaluates the
     * locate button. It reposts itself even when it skipped work, so the chain continues until
     * onPause or refreshMapOverlays removes it.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (mapReady && !updatingVehicles) {
                refreshVehicles();
                drawLines(false);
                updateLocateButton();
            }
            // Example: if a vehicle request is still in flight at a tick, no new poll is made, and
            // the next attempt comes 10 seconds later.
            mainHandler.postDelayed(this, 10_000);
        }
    };

    /**
     * Stores the shown values in the static fields so onResume can rebuild the sheet. It then
     * expands the sheet and pads the map at once.
     */
    private void showStopInfo(String title, SpannableString text, String stopId) {
        selectedStopId = stopId;
        selectedTitle = title;
        selectedSnippet = text.toString();

        titleView.setText(selectedTitle);

        try {
            // Stop icons are looked up by numeric code; a non-numeric stop id leaves whatever
            // bitmap the image already had.
            final int code = Integer.parseInt(selectedStopId);
            iconImage.setImageBitmap(MarkerData.getStopIcon(context, code));
        } catch (NumberFormatException nfe) {
            System.out.println("parse value is not valid : " + nfe);
        }
        iconImage.setVisibility(View.VISIBLE);

        TreeMap<String, Location> stopLocations = CityData.stopLocations;
        // The nearby icon is updated only once stop locations are loaded; before that it keeps its
        // previous state.
        if (stopLocations.size() > 0) {
            Location loc = stopLocations.get(selectedStopId);
            updateNearbyIcon(loc);
        }

        snippetView.setText(text);
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);

        applyMapPadding(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Builds one line per vehicle with a non-empty vehicleId. A chip of the model shows white text
     * on the line's colour, followed by the time text in the line's colour on white. The line is
     * looked up by the vehicle's brand.
     */
    private SpannableString buildStopInfo(ArrayList vehicles) {
        final String MASK_CON_TIEMPO = this.getString(R.string.vhasbeenredoments);
        final String MASK_SIN_TIEMPO = this.getString(R.string.vhasbeenredoments2);
        final String MASK_AHORA = this.getString(R.string.vhasbeenredoments3);

        StringBuilder info = new StringBuilder();
        ArrayList<SpanSpec> spans = new ArrayList<>();

        for (Object obj : vehicles) {
            NearbyVehicle next = (NearbyVehicle) obj;

            if ((next.vehicleId == null) || next.vehicleId.equals("")) {
                continue;
            }

            // Opaque black is used when no lines are loaded or the brand matches no line.
            int lineColor = 0xFF000000;

            if (CityData.lines.size() > 0) {
                CityData.Line line = (CityData.Line) CityData.lines.get(next.brand);
                if (line != null) lineColor = ColorParser.parseColor(line.color);
            }

            // Offsets are taken before and after appending, so each SpanSpec covers exactly the
            // padded model text.
            int vehicleStart = info.length();
            final String model = next.model;
            info.append(" ").append(model).append(" ");
            int vehicleEnd = info.length();

            spans.add(new SpanSpec(vehicleStart, vehicleEnd, 0, lineColor));

            String timeStr = "";

            // The time is expected as "minutes:rest". Example: "07:30" with vehicleId "12" gives
            // minutes 7 and MASK_CON_TIEMPO formatted with "12" and "7". vehicleId "0" uses
            // MASK_AHORA with the minutes, and minutes 0 uses MASK_SIN_TIEMPO with the id.
            if (next.timeText.contains(":")) {
                final String[] parts = next.timeText.split(":");
                try {
                    int minutes = Integer.parseInt(parts[0]);
                    String minStr = String.valueOf(minutes);

                    if (next.vehicleId.equals("0")) {
                        timeStr = " " + String.format(MASK_AHORA, new Object[]{
                            minStr});
                    } else if (minutes == 0) {
                        timeStr = String.format(" " + MASK_SIN_TIEMPO, new Object[]{
                            next.vehicleId});
                    } else {
                        timeStr = String.format(" " + MASK_CON_TIEMPO, new Object[]{
                            next.vehicleId, minStr});
                    }
                } catch (NumberFormatException nfe) {
                    System.out.println("parse value is not valid : " + nfe);
                }
            } else {
                timeStr = String.format(" " + MASK_CON_TIEMPO, new Object[]{
                    next.vehicleId, ""});
            }

            info.append(timeStr);

            // Kind 1 marks the time span, which starts where the model chip ended.
            spans.add(new SpanSpec(vehicleEnd, info.length(), 1, lineColor));
            // The trailing space and newline sit outside both spans, so the colours stop at the
            // end of each row.
            info.append(" \n");
        }

        SpannableString result;

        // Empty when the list is empty or every entry was skipped; the placeholder text then
        // carries no spans.
        if (info.toString().equals("")) {
            final String emptyText = this.getString(R.string.novehiclesyet);
            result = new SpannableString(emptyText);
        } else {
            result = new SpannableString(info.toString());

            if (spans.size() > 0) {
                for (SpanSpec span : spans) {
                    BackgroundColorSpan bgSpan;

                    if (span.kind == 0) {
                        // Kind 0 gets white text on the line colour; kind 1 gets line-coloured
                        // text on a white background.
                        result.setSpan(new ForegroundColorSpan(0xFFFFFFFF), span.start, span.end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        bgSpan = new BackgroundColorSpan(span.color);
                    } else {
                        result.setSpan(new ForegroundColorSpan(span.color), span.start, span.end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        bgSpan = new BackgroundColorSpan(0xFFFFFFFF);
                    }
                    result.setSpan(bgSpan, span.start, span.end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
        return result;
    }

    /**
     * A span waiting to be applied: start and end are offsets into the built text, kind is 0 for
     * the model chip or 1 for the time text, and color is an ARGB value.
     */
    private class SpanSpec {
        final int start;
        final int end;
        final int kind;
        final int color;

        SpanSpec(int spanStart, int spanEnd, int spanKind, int spanColor) {
            this.start = spanStart;
            this.end = spanEnd;
            this.kind = spanKind;
            this.color = spanColor;
        }
    }

    @Override
    public void onButtonClick(int id, int button) {
        // The retry restarts the download only when a loader still exists.
        if (id == dialogRequestCode && button == 2 && dataLoader != null) {
            dataLoader.start(JsonCityData.URLBase, context, activity, this, true);
        }
    }

    @Override
    public void onResult(CityDataDownloader.DownloadResult result) {
        // The main activity restarts with the new data. Statistics are marked pending when the city changed.
        if (result == CityDataDownloader.DownloadResult.OK || result == CityDataDownloader.DownloadResult.OK_Existen_Datos) {
            Intent intent = new Intent(activity, ActivityMain.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            String previousCityId = ActivityMain.loadedCityId;
            if (previousCityId == null || !previousCityId.equals(CityData.cityId)) {
                MyApplication.controller.statsPending = true;
            }
            // Clearing loadedCityId makes the next onMapReady treat the city as changed and reload
            // the map points.
            ActivityMain.loadedCityId = null;
            // With this false, the onPause caused by starting the new activity leaves the location
            // helper connected.
            locationEnabled = false;
            startActivity(intent);
        } else {
            UiHelper.getInstance().showDialog(
                getString(R.string.update_err_peticion_horarios),
                getString(R.string.titulo_aviso),
                getString(R.string.error_config),
                getString(R.string.btn_volver_reintentar),
                0, dialogRequestCode, context, this);
        }
    }

    @Override
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 100 is handled only when the first result is granted and both fine and
        // coarse location are held.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            enableMyLocation(map);
            LocationHelper.getInstance().connect(getActivity());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Rescales vehicle markers to 4 pixels at the new zoom. When the bearing changed, markers
     * follow it through updateHeading below 30° of tilt and through updateIconForHeading from 30°
     * up.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onCameraIdle() {
        if (map == null) return;

        CameraPosition position = map.getCameraPosition();

        if (vehicleMarkers != null && vehicleMarkers.size() != 0) {
            final double vehicleRadius = metersPerPixel(position.zoom, MapConstants.baseLatitude) * 4.0;
            for (VehicleMarker market : (Collection<VehicleMarker>) vehicleMarkers.values()) {
                market.setRadius(vehicleRadius);
            }
        }

        if (lastBearing != position.bearing) {
            lastBearing = position.bearing;
            if (vehicleMarkers != null) {
                final float tilt = position.tilt;
                Iterator iterator = vehicleMarkers.values().iterator();
                if (tilt < 30.0f) {
                    while (iterator.hasNext()) ((VehicleMarker) iterator.next()).updateHeading(position.bearing);
                } else {
                    while (iterator.hasNext()) ((VehicleMarker) iterator.next()).updateIconForHeading(position.bearing);
                }
            }
        }

        // Past this gate, a zoom below 16 or a move of less than 500 m from lastCenter returns
        // without changes. Otherwise lastCenter takes the new target; for example, at zoom 17 a
        // move of 800 m updates it.
        if (updatePending) return;
        updatePending = true;

        if (position.zoom < 16.0f) {
            updatePending = false;
            return;
        }

        LatLng center = position.target;
        if (center == null) return;
        if (lastCenter == null) return;

        double dist = distanceMeters(center.latitude, center.longitude, lastCenter.latitude, lastCenter.longitude);
        if (dist < 500) {
            updatePending = false;
            return;
        }

        lastCenter = position.target;
    }

    /**
     * Keeps the host activity for dialogs, the data downloader and the notification poller.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    /**
     * Inflates the layout and starts with the sheet hidden. The layout listener re-applies padding
     * whenever the sheet's size changes, because padding uses its measured height.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_iconographic, container, false);

        if (BuildFlags.debugLog) {
            Log.d("cityidentity", "ICONOGRÁFICO - ReCrear");
        }

        targetLocation = null;
        View sheet = rootView.findViewById(R.id.bottom_sheet);
        bottomSheetContainer = (FrameLayout) sheet;
        bottomSheet = BottomSheetBehavior.from(sheet);
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheet.addBottomSheetCallback(sheetCallback);

        bottomSheetContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                applyMapPadding(bottomSheet.getState());
            }
        });

        iconImage = (ImageView) rootView.findViewById(R.id.bottom_sheet_image);
        nearbyIcon = (ImageView) rootView.findViewById(R.id.bottom_sheet_position);
        titleView = (TextView) rootView.findViewById(R.id.bottom_sheet_title);
        snippetView = (TextView) rootView.findViewById(R.id.bottom_sheet_snippet);
        locateButton = (FloatingActionButton) rootView.findViewById(R.id.fab_locate);

        // Any spinner from a previous view is dismissed before a new one replaces it.
        if (loadingIndicator != null) {
            loadingIndicator.dismiss();
        }
        loadingIndicator = UiHelper.getInstance().createProgress(context);

        language = Locale.getDefault().getLanguage();
        unitLabel = getString(R.string.minutos);

        // Forces the next onMapReady to place the camera, and the next onResume to reset
        // lastCenter.
        initialCameraSet = false;
        firstResume = true;

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingIndicator != null) {
            loadingIndicator.dismiss();
        }
    }

    /**
     * Detaching the downloader's listener keeps a running download from calling back into a
     * destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bottomSheet.removeBottomSheetCallback(sheetCallback);
        if (dataLoader != null) dataLoader.listener = null;
        dataLoader = null;
        if (loadingIndicator != null) loadingIndicator.dismiss();
        LocationHelper.getInstance().disconnect("fragmentMapa");
    }

    /**
     * Hiding the sheet triggers sheetCallback, which drops the bottom padding.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Sets padding, the location layer and the listeners, then decides whether to reload points,
     * places the camera once, redraws the overlays and starts any pending route. getMapAsync runs
     * from every onResume, so this runs on each resume.
     */
    @Override
    public void onMapReady(GoogleMap mapRef) {
        map = mapRef;

        if (BuildFlags.debugLog) {
            Log.d("cityidentity", "ICONOGRÁFICO - onMapReady " + bottomSheet.getState());
        }

        applyMapPadding(bottomSheet.getState());

        mapReady = true;
        map = mapRef;

        if (LocationHelper.getInstance().hasLocationPermission(context)) {
            enableMyLocation(map);
        } else {
            LocationHelper.getInstance().requestLocationPermission(getActivity());
        }

        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setOnCameraIdleListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnMapClickListener(this);

        // Example: on the first call lastLanguage is null, so this is true and the points are
        // reloaded. Later calls reload them only when the cached language or the city id has
        // changed.
        boolean languageOrCityChanged = lastLanguage == null || ActivityMain.loadedCityId == null;

        languageOrCityChanged = languageOrCityChanged || !lastLanguage.equals(LanguageManager.getCachedLanguage());
        languageOrCityChanged = languageOrCityChanged || !ActivityMain.loadedCityId.equals(CityData.cityId);

        // Stored after the comparison, so the next call compares against the current values.
        lastLanguage = LanguageManager.getCachedLanguage();
        ActivityMain.loadedCityId = CityData.cityId;

        if (!initialCameraSet) {
            initialCameraSet = true;

            // The camera centres on the stop found within 50000 m of the user at zoom 17.5, and
            // falls back to the fixed origin when there is none.
            Location closestStop = CityData.findNearest(LocationHelper.getInstance().getLocation(), 50000.0F).location;

            try {
                if (closestStop != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(closestStop.getLatitude(), closestStop.getLongitude()), 17.5F));
                } else {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MapConstants.originLatitude, MapConstants.originLongitude), 17.5F));
                }

            } catch (Exception e) {
                if (BuildFlags.debugLog) Log.e("cityidentity", e.getMessage() != null ? e.getMessage() : "");
            }
        }

        loadMarkerIcons(languageOrCityChanged);
        refreshMapOverlays();
        map.setInfoWindowAdapter(infoAdapter);

        // Arguments are read once and then cleared, so a later onMapReady does not parse them
        // again; targetLocation keeps the destination.
        Bundle arguments = getArguments();
        if (arguments != null) {
            final String latStr = arguments.getString("lat");
            final String lonStr = arguments.getString("lon");

            if (latStr != null && lonStr != null) {
                try {
                    targetLocation = new Location("dummyprovider");
                    targetLocation.setLatitude(Double.parseDouble(latStr));
                    targetLocation.setLongitude(Double.parseDouble(lonStr));
                } catch (NumberFormatException nfe) {
                    System.out.println("parse value is not valid : " + nfe);
                }
            }

            setArguments(null);
        }

        // With no user location the route is not requested, and targetLocation stays set for a
        // later onMapReady in the same view.
        if (targetLocation != null) {
            Location userLoc = LocationHelper.getInstance().getLocation();

            if (userLoc == null) {
                return;
            }

            pendingRoute = true;
            loadingIndicator.show();
            requestRoute(userLoc, targetLocation, language);
        }
    }

    /**
     * getInfoWindow returns null, so the map keeps its default frame and shows these contents
     * inside it. A marker with neither title nor snippet also falls back to the default.
     */
    private final GoogleMap.InfoWindowAdapter infoAdapter = new GoogleMap.InfoWindowAdapter() {
        @Override
        public View getInfoContents(Marker marker) {
            if ((marker.getTitle() == null) && (marker.getSnippet() == null)) {
                return null;
            }

            LinearLayout contents = new LinearLayout(context);
            contents.setOrientation(LinearLayout.VERTICAL);

            // The title is bold, black and centred; the snippet below it is gray.
            if (marker.getTitle() != null) {
                TextView titleText = new TextView(context);
                titleText.setTextColor(Color.BLACK);
                titleText.setGravity(Gravity.CENTER);
                titleText.setTypeface(null, Typeface.BOLD);
                titleText.setText(marker.getTitle());
                contents.addView(titleText);
            }

            if (marker.getSnippet() != null) {
                TextView snippetText = new TextView(context);
                snippetText.setTextColor(Color.GRAY);
                snippetText.setText(marker.getSnippet());
                contents.addView(snippetText);
            }

            return contents;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
    };

    /**
     * Always returns false, so the map's default behaviour (centring and the info window) still
     * runs. Only stop points start a nearby-vehicles request, keyed by the point's name.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        MapPoint point = (MapPoint) markersById.get(marker.getId());

        if (point == null) {
            return false;
        }

        if (point.type == MapPoint.PointType.Parada) {
            loadingIndicator.show();

            final String url = ApiEndpoints.getNearbyVehiclesUrl(point.name);
            final VolleyRequestSender req = new VolleyRequestSender(url);
            req.setListener(new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    loadingIndicator.dismiss();
                    ArrayList<NearbyVehicle> nearbyList = Convert_lineasjson2lineas.VehiculosCercanos2(response.toString());

                    if (nearbyList != null) {
                        final SpannableString stopInfo = buildStopInfo(nearbyList);

                        // Clearing the snippet leaves only the title in the info window, because
                        // the vehicle list goes to the sheet.
                        marker.setSnippet(null);

                        selectedStopCode = point.name;
                        showStopInfo(marker.getTitle(), stopInfo, selectedStopCode);
                        marker.showInfoWindow();
                    } else {
                        // A response that does not convert shows "No Info" on the marker and a
                        // toast.
                        marker.setSnippet("No Info");
                        marker.showInfoWindow();
                        if (context != null) {
                            Toast.makeText(context, getResources().getString(R.string.vhasbeennobuses2), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            req.setErrorListener(new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    loadingIndicator.dismiss();
                    marker.setSnippet("Error");
                    marker.showInfoWindow();
                }
            });
            req.sendGetRequest(context, logTag, true);
        }
        return false;
    }

    /**
     * Removing refreshTask and clearing refreshScheduled lets the next onResume start a single new
     * polling chain.
     */
    @Override
    public void onPause() {
        super.onPause();

        NotificationPoller.getInstance().onPause();

        if (locationEnabled) {
            LocationHelper.getInstance().disconnect("icono_onpause");
        }

        mainHandler.removeCallbacks(refreshTask);
        refreshScheduled = false;
    }

    /**
     * Returns at once when ActivityMain is not initialized, so nothing below runs in that case.
     */
    @Override
    public void onResume() {
        super.onResume();

        ActivityMain activity = ActivityMain.getInstance();
        if (!activity.isInitialized()) {
            return;
        }

        Boolean debugLog = BuildFlags.debugLog;

        if (debugLog) {
            Log.d("cityidentity", "FRAGMENTICONOGRAFICO ONRESUME");
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapa);

        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        locationEnabled = true;
        NotificationPoller.getInstance().onResume(this.activity);

        if (LocationHelper.getInstance().hasLocationPermission(context)) {
            enableMyLocation(map);
            LocationHelper.getInstance().connect(getActivity());
        } else {
            LocationHelper.getInstance().requestLocationPermission(getActivity());
        }

        loadingIndicator.dismiss();
        ActivityCiudad.selectedCityId = null;

        if (debugLog) Log.d("cityidentity", "NO MUESTRA AYUDA");

        if (firstResume) {
            lastCenter = new LatLng(0.0, 0.0);
            firstResume = false;
        }

        reportLocation();

        // On the first resume mapReady is still false, so polling starts from refreshMapOverlays
        // in onMapReady instead.
        if (!refreshScheduled && mapReady) {
            mainHandler.removeCallbacks(refreshTask);
            mainHandler.post(refreshTask);
            refreshScheduled = true;
        }

        checkAppVersion();
        updateLocateButton();

        // onStop dismissed the spinner, so it is shown again while a route request is outstanding.
        if (pendingRoute) loadingIndicator.show();

        pendingRoute = false;

        final String languageCode = LanguageManager.getCachedLanguage();
        String languageName = "";

        // The section title is the city name in the cached language, with " (des)" added in
        // development builds when the controller's development flag is on.
        if (languageCode != null && CityData.names.containsKey(languageCode)) {
            languageName = (String) CityData.names.get(languageCode);

            if (BuildFlags.developmentBuild && MyApplication.controller.development) {
                languageName = languageName + " (des)";
            }
        }

        activity.updateForSection(ActivityMain.Section.iconografico, languageName);

        // The filter menu is rebuilt on each click, so its checks always match the current flags.
        // Each toggle flips its flag, redraws through refreshMapOverlays, and mirrors the new
        // value in the item's check.
        activity.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu menu = new PopupMenu(IconographicMapFragment.this.context, ActivityMain.getInstance().menuButton);
                menu.getMenuInflater().inflate(R.menu.menu_filter_map, menu.getMenu());

                final MenuItem itemRoutes = menu.getMenu().findItem(R.id.menu_routes);
                final MenuItem itemStops = menu.getMenu().findItem(R.id.menu_stops);
                final MenuItem itemBuses = menu.getMenu().findItem(R.id.menu_buses);
                itemRoutes.setChecked(showRoutes);
                itemStops.setChecked(showStops);
                itemBuses.setChecked(showBuses);

                filterMenuItem = menu.getMenu().findItem(R.id.menu_delete);
                updateFilterMenu();

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        boolean checked;

                        if (id == R.id.menu_stops) {
                            showStops = !showStops;
                            refreshMapOverlays();
                            checked = showStops;
                        } else if (id == R.id.menu_routes) {
                            showRoutes = !showRoutes;
                            refreshMapOverlays();
                            checked = showRoutes;
                        } else if (id == R.id.menu_buses) {
                            showBuses = !showBuses;
                            refreshMapOverlays();
                            checked = showBuses;
                        } else {
                            // Deleting clears the drawn routes and hides the item; every click
                            // reports itself handled.
                            if (id == R.id.menu_delete) {
                                RouteDrawer.clearRoutes();

                                hasRoute = false;
                                updateFilterMenu();
                            }
                            return true;
                        }

                        item.setChecked(checked);
                        return true;
                    }
                });
                menu.show();
            }
        });

        // An expanded sheet is refilled from the stored title, plain-text snippet and stop id.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            showStopInfo(selectedTitle, SpannableString.valueOf(selectedSnippet), selectedStopId);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Both this fragment's requests and the shared controller's requests are cancelled when
        // the fragment stops. A cancelled stop request never dismisses its spinner, so it is
        // dismissed here; onResume shows it again while a route request is still pending.
        if (loadingIndicator != null) loadingIndicator.dismiss();
        RequestQueueHolder holder = RequestQueueHolder.getInstance(this.context);
        holder.cancelRequests(this.logTag);
        holder.cancelRequests(this.vehiclesTag);
        // A cancelled vehicle request calls neither listener, so its in-flight flag is cleared
        // here, or the poll would skip every refresh after the next resume.
        updatingVehicles = false;
        holder = RequestQueueHolder.getInstance(this.context);
        holder.cancelRequests("MainAppController");
    }

    /**
     * Sets a new route destination on a live fragment. Coordinates are parsed without a catch, so
     * a non-numeric value throws NumberFormatException to the caller. When the map is not ready,
     * onMapReady requests the route later because targetLocation is set.
     */
    public void applyArguments(Bundle args) {
        if (args != null) {
            final String latStr = args.getString("lat");
            final String lonStr = args.getString("lon");

            if (latStr != null && lonStr != null) {
                targetLocation = new Location("dummyprovider");
                targetLocation.setLatitude(Double.parseDouble(latStr));
                targetLocation.setLongitude(Double.parseDouble(lonStr));

                if (mapReady) {
                    Location userLoc = LocationHelper.getInstance().getLocation();

                    if (userLoc == null) {
                        return;
                    }

                    pendingRoute = true;
                    loadingIndicator.show();
                    requestRoute(userLoc, targetLocation, language);
                }
            }
        }
    }
}
