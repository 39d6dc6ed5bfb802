/*
 * Shows a Google map of sales points near the city centre, optionally with transit stops, and can
 * draw a route from the user's location to a chosen sales point. onCreateView inflates the layout,
 * creates the loading dialog and asks the child map fragment for the map; onMapReady then
 * configures the map, frames the city bounds, installs the info window adapter, loads stops if
 * needed and requests the sales points. Each reply is stored in salesPoints, and refreshMarkers
 * redraws everything from that list and showStops, which the toolbar popup menu toggles. The info
 * window's route button, through its touch helper's onHoldTimeout callback, requests directions
 * that RouteDrawer draws.
 */
package map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.fragments.mapa.MapWrapperLayout;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.lineasjson.obtenerpuntosdeventa.Punto;
import com.taltaro.cityss.util.LocationHelper;
import com.taltaro.cityss.util.UiHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import app.config.BuildFlags;
import app.navigation.RouteDrawer;
import app.network.ApiEndpoints;
import app.network.RequestQueueHolder;
import app.network.UrlBuilder;
import app.network.VolleyRequestSender;
import permission.PermissionFragment;

public class SalesPointsFragment extends PermissionFragment implements OnMapReadyCallback {
    private MapWrapperLayout mapWrapper;
    private ViewGroup infoWindowView;
    private AppCompatTextView infoWindowTitle;
    /**
     * Touch listener on the info window's route button; it holds the marker whose window was last
     * built.
     */
    private PressHighlightListener infoWindowHelper;
    private GoogleMap googleMap;
    /**
     * Created in onMapReady, before any sales point marker can be added.
     */
    private BitmapDescriptor salesPointIcon;
    private UiHelper.ProgressHandle loadingDialog;
    /**
     * Reset in onCreateView, so each newly created view frames the city bounds once.
     */
    private boolean cameraMoved;
    private RelativeLayout infoLayout;
    private TextView infoText;
    private Button infoCloseButton;
    private Context context;
    /**
     * Whether stops are drawn; flipped by the popup menu and read by refreshMarkers.
     */
    private boolean showStops = true;
    /**
     * Also the tag for every request sent here, which onDestroy passes to cancelRequests.
     */
    private final String logTag = getClass().getName();
    /**
     * Set only in onMapReady; until then enableMyLocation does nothing, which keeps onResume from
     * using a null googleMap.
     */
    private boolean locationReady = false;
    /**
     * Null until the first reply and again after a failed request; refreshMarkers then draws only
     * the stops.
     */
    private List salesPoints;

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 59 dp at density 1.5 gives 88.5 +
     * 0.5 = 89, while at density 2 it gives 118.5, cast to 118.
     */
    private int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private void refreshMarkers() {
        // Clears every map object, including any drawn route, so stops and sales points are always
        // re-added from scratch. Before the map has loaded there is nothing to redraw; the sales
        // points reply that onMapReady asks for draws the markers with the current choice.
        if (googleMap == null) {
            return;
        }
        googleMap.clear();
        if (showStops) {
            addStopMarkers(MapPoint.stops);
        }

        if (salesPoints != null && salesPoints.size() > 0) {
            for (int i = 0; i < salesPoints.size(); i++) {
                addSalesPointMarker((Punto) salesPoints.get(i));
            }
        }
    }

    /**
     * Shows the loading dialog, then on success hands the reply as text to onSalesPointsLoaded; on
     * failure it alerts, drops the old list and redraws, so earlier sales points disappear.
     */
    private void loadSalesPoints(String latitude, String longitude) {
        loadingDialog.show();
        // The distance is passed to the endpoint as a fixed string value.
        String url = ApiEndpoints.getSalesPointsUrl(latitude, longitude, "100000");
        VolleyRequestSender rs = new VolleyRequestSender(url);
        // The listener is a raw type, so onResponse receives Object and casts it to the JSONObject
        // the request returns.
        rs.setListener(new Response.Listener() {
            public void handleResponse(JSONObject jsonobject) {
                String json = jsonobject.toString();
                SalesPointsFragment.this.onSalesPointsLoaded(json);
            }

            @Override
            public void onResponse(Object obj) {
                handleResponse((JSONObject) obj);
            }

        });
        rs.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyerror) {
                hideLoading();
                salesPoints = null;
                refreshMarkers();
            }

        });
        rs.sendGetRequest(context, logTag, true);
    }

    /**
     * Success goes to onRouteLoaded; failure only closes the dialog and alerts, leaving the map as
     * it was.
     */
    private void loadRoute(Location origin, Location destination, String language) {
        loadingDialog.show();

        String url = UrlBuilder.buildDirectionsUrl(origin, destination, language, "es");
        VolleyRequestSender rs = new VolleyRequestSender(url);
        rs.setListener(new Response.Listener() {
            public void handleResponse(JSONObject jsonobject) {
                onRouteLoaded(jsonobject);
            }

            @Override
            public void onResponse(Object obj) {
                handleResponse((JSONObject) obj);
            }

        });
        rs.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyerror) {
                hideLoading();
            }

        });
        rs.sendGetRequest(context, logTag, true);
    }

    /**
     * Both error listeners use this: it closes the dialog and shows the generic alert.
     */
    private void hideLoading() {
        loadingDialog.dismiss();
        UiHelper.getInstance().showGenericAlert(context);
    }

    private void setInfoText(String html) {
        Spanned spanned;
        // The two-argument fromHtml needs Android 7.0; both branches keep only the plain text, not the
        // styled spans.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
            infoText.setText(spanned.toString());
        } else {
            spanned = Html.fromHtml(html);
            infoText.setText(spanned.toString());
        }
    }

    /**
     * The parsed list replaces the previous one before the redraw.
     */
    private void onSalesPointsLoaded(String json) {
        loadingDialog.dismiss();
        salesPoints = Convert_lineasjson2lineas.PuntosDeVenta(json);
        refreshMarkers();
    }

    /**
     * The "parada" tag makes the info window adapter return null for stops, so they get the
     * default window.
     */
    private void addStopMarkers(ArrayList stops) {
        for (Iterator i = stops.iterator(); i.hasNext(); ) {
            MapPoint point = (MapPoint) i.next();
            Marker marker = googleMap.addMarker(point.options);
            marker.setTag("parada");
            marker.setVisible(true);
        }
    }

    /**
     * Called from every onResume, so a panel closed with its button shows again when the screen
     * returns.
     */
    private void showInfoPanel() {
        setInfoText(getString(R.string.mapa_infowindow_puntos_venta));
        infoCloseButton.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The marker position becomes the route destination; the provider name only satisfies the
     * Location constructor. Without a current fix from LocationHelper the tap just closes the
     * window and nothing is requested.
     */
    private void onInfoWindowTapped(Marker marker) {
        Location destination = new Location("dummyprovider");
        destination.setLatitude(marker.getPosition().latitude);
        destination.setLongitude(marker.getPosition().longitude);
        marker.hideInfoWindow();
        Location current = LocationHelper.getInstance().getLocation();
        if (current == null) {
            return;
        }
        String language = Locale.getDefault().getLanguage();
        loadRoute(current, destination, language);
    }

    /**
     * setMyLocationEnabled throws SecurityException when location permission is missing; it is
     * caught so the map keeps working, and logged only in debug builds.
     */
    private void enableMyLocation(GoogleMap map) {
        if (!locationReady) {
            return;
        }
        try {
            map.setMyLocationEnabled(true);
        } catch (SecurityException ex) {
            if (BuildFlags.debugLog) {
                String message;
                message = ex.getMessage() != null ? ex.getMessage() : "error map";
                Log.e("cityidentity", message);
            }
        }
    }

    private void onRouteLoaded(JSONObject jsonobject) {
        loadingDialog.dismiss();
        String json = jsonobject.toString();
        // A reply with no route gets the no-route alert instead of an empty drawing.
        if (!RouteDrawer.hasRoute(jsonobject)) {
            UiHelper.getInstance().showAlert(getString(R.string.no_ruta_encontrada), context);
        } else {
            RouteDrawer.showRoute(json, googleMap, true);
        }
    }

    /**
     * Coordinates arrive as strings; a point whose lat or lon does not parse is skipped and the
     * rest are still drawn. The "puntoVenta" tag is what selects the custom info window.
     */
    private void addSalesPointMarker(Punto punto) {
        try {
            double lat = Double.parseDouble(punto.getLat());
            double lon = Double.parseDouble(punto.getLon());
            // The marker is built hidden and shown only after its tag is set.
            MarkerOptions options = (new MarkerOptions())
                    .position(new LatLng(lat, lon))
                    .visible(false)
                    .icon(salesPointIcon)
                    .title(punto.getNombre())
                    .snippet(punto.getDireccion());

            Marker marker = googleMap.addMarker(options);
            marker.setTag("puntoVenta");
            marker.setVisible(true);
        } catch (NumberFormatException ex) {
            System.out.println("parse value is not valid : " + ex);
        }

    }

    /**
     * Only request code 100 is handled. On success the my-location layer is enabled and the
     * location connection starts.
     */
    @Override
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // Both fine and coarse location must be granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                enableMyLocation(googleMap);
                LocationHelper.getInstance().connect(getActivity());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for requests, dialogs and permission checks; it is null before attach, which the
        // menu click handler checks for.
        this.context = context;
    }

    /**
     * The loading dialog is created here because onMapReady, which shows it, runs only after
     * getMapAsync; if the layout has no map fragment, onMapReady never runs and nothing is drawn.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.puntos_venta, container, false);
        SupportMapFragment mapFrag = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapa);
        if (mapFrag != null) {
            mapFrag.getMapAsync(this);
        }

        mapWrapper = view.findViewById(R.id.mapWrapperLayout);
        infoLayout = view.findViewById(R.id.custom_info_window);
        infoCloseButton = view.findViewById(R.id.infoCloseButton);
        infoText = view.findViewById(R.id.infoText);
        infoCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE keeps the panel's layout space.
                infoLayout.setVisibility(View.INVISIBLE);
            }

        });
        cameraMoved = false;
        loadingDialog = UiHelper.getInstance().createProgress(context);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A request still in flight may leave the dialog showing, so it is closed here.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Pending requests are dropped only here, so a request still running when the screen
        // stops can finish and dismiss its loading dialog.
        RequestQueueHolder.getInstance(context).cancelRequests(logTag);
    }

    /**
     * Order matters: googleMap and salesPointIcon are set before anything that can add markers,
     * and locationReady is set before enableMyLocation so that call is not skipped.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        locationReady = true;
        salesPointIcon = BitmapDescriptorFactory.fromResource(R.drawable.point_quick_buy);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        if (LocationHelper.getInstance().hasLocationPermission(context)) {
            enableMyLocation(googleMap);
        } else {
            LocationHelper.getInstance().requestLocationPermission(getActivity());
        }

        if (!cameraMoved) {
            cameraMoved = true;
            LatLngBounds areabounds = new LatLngBounds(
                    new LatLng(MapConstants.southLat, MapConstants.westLng),
                    new LatLng(MapConstants.northLat, MapConstants.eastLng)
            );
            CameraUpdate cameraupdate = CameraUpdateFactory.newLatLngBounds(areabounds, MapConstants.mapPadding);
            // newLatLngBounds throws if the map view has not been laid out yet; the failure is
            // caught and logged only in debug builds, leaving the default camera.
            try {
                googleMap.moveCamera(cameraupdate);
            } catch (Exception ex) {
                if (BuildFlags.debugLog) {
                    String message;
                    message = ex.getMessage() != null ? ex.getMessage() : "";
                    Log.e("cityidentity", message);
                }
            }
        }

        mapWrapper.setMapAndOffset(googleMap, dpToPx(context, 59));
        infoWindowView = (ViewGroup) getLayoutInflater().inflate(R.layout.info_window, null);
        Button routeButton = infoWindowView.findViewById(R.id.button);
        infoWindowTitle = infoWindowView.findViewById(R.id.title);
        android.content.res.Resources resources = getResources();
        android.graphics.drawable.Drawable upBackground = ResourcesCompat.getDrawable(resources, R.drawable.round_btn_back, null);
        android.graphics.drawable.Drawable downBackground = ResourcesCompat.getDrawable(resources, R.drawable.round_btn, null);

        // The route request fires from the helper's onHoldTimeout, using the marker that
        // getInfoContents last passed to setMarker.
        infoWindowHelper = new PressHighlightListener(routeButton, upBackground, downBackground) {
            @Override
            protected void onHoldTimeout(View view, Marker marker) {
                onInfoWindowTapped(marker);
            }

        };
        routeButton.setOnTouchListener(infoWindowHelper);
        // One shared view serves every sales point window, with its title and the helper's marker
        // reset each time. Markers with another tag, such as stops, get null and so the default
        // info window.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker marker) {
                View contents = null;
                String salesPointTag = "puntoVenta";
                if (marker.getTag() != null && marker.getTag().equals(salesPointTag)) {
                    infoWindowTitle.setText(marker.getTitle());
                    infoWindowHelper.setMarker(marker);
                    mapWrapper.setMarkerAndView(marker, infoWindowView);
                    contents = infoWindowView;
                }
                return contents;
            }

            // Returning null keeps the default window frame around the contents from
            // getInfoContents.
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

        });
        // Stops live in MapPoint's static list, so they are loaded only when that list is still
        // null.
        ArrayList<MapPoint> list = MapPoint.stops;
        if (list == null) {
            MapPoint.loadPoints(context);
        }
        // The city centre must be set in MapConstants beforehand.
        loadSalesPoints(MapConstants.centerLatitude, MapConstants.centerLongitude);
    }

    /**
     * Stops location updates under this screen's tag; onResume reconnects.
     */
    @Override
    public void onPause() {
        String tag = "fragmentMapaPuntosVenta";
        LocationHelper.getInstance().disconnect(tag);
        super.onPause();
    }

    /**
     * Runs on every return to the screen: it retitles the main activity, takes over its menu
     * button, reopens the info panel and repeats the permission check.
     */
    @Override
    public void onResume() {
        super.onResume();
        ActivityMain.getInstance().updateForSection(ActivityMain.Section.mapaPuntosVenta, getString(R.string.menu_puntos_venta));
        // The popup is rebuilt on each click, so its stops checkbox matches showStops.
        ActivityMain.getInstance().menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context == null) {
                    return;
                }
                PopupMenu popup = new PopupMenu(context, ActivityMain.getInstance().menuButton);
                popup.getMenuInflater().inflate(R.menu.mapa_seleccion, popup.getMenu());
                Menu menu = popup.getMenu();
                int id = R.id.menu_paradas;
                MenuItem menu_paradas = menu.findItem(id);
                menu_paradas.setChecked(showStops);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuitem) {
                        int id = menuitem.getItemId();
                        if (id == R.id.menu_paradas) {
                            // The flag flips before the redraw so refreshMarkers sees the new
                            // choice; the redraw also clears any route on screen.
                            showStops = !showStops;
                            refreshMarkers();
                            menuitem.setChecked(showStops);
                        }
                        return true;
                    }

                });
                popup.show();
            }

        });
        showInfoPanel();
        // Before onMapReady, enableMyLocation returns early, so only the location connection
        // starts here.
        if (LocationHelper.getInstance().hasLocationPermission(context)) {
            enableMyLocation(googleMap);
            LocationHelper.getInstance().connect(getActivity());
        } else {
            LocationHelper.getInstance().requestLocationPermission(getActivity());
        }
    }


}
