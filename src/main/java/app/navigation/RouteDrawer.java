/*
 * Draws a walking route from a Google Directions JSON reply onto a GoogleMap and removes it again.
 * showRoute is the entry point: it erases what the last call drew and stores the map. It then
 * parses the JSON into the first route and draws a polyline and a marker for every walking step of
 * that route's first leg. It can also animate the camera to the route's bounds. The map and the
 * lists of drawn markers and polylines are static, so one route at a time is kept across all
 * callers.
 */
package app.navigation;

import android.os.Build;
import android.text.Html;

import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.util.ColorParser;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RouteDrawer
{
    /**
     * Map that received the last drawing; clearRoutes removes items from this map.
     */
    private static GoogleMap map;
    /**
     * Markers and polylines drawn since the last clear; both lists are created lazily in showRoute
     * and emptied by clearRoutes.
     */
    private static List markers;
    private static List polylines;

    static void clearRoutes()
    {
        // Before the first showRoute the map and both lists are null, so this early return also
        // keeps the loops away from null lists.
        if (map == null)
            return;
        for (Object marker : markers)
            ((Marker)marker).remove();
        for (Object polyline : polylines)
            ((com.google.android.gms.maps.model.Polyline)polyline).remove();
        markers.clear();
        polylines.clear();
    }

    private static void addStepMarker(final LatLng position, final String title, final String content, final boolean selected, final GoogleMap map)
    {
        final MarkerOptions markerOptions = new MarkerOptions().visible(true)
            .position(position)
            .title(title)
            .snippet(content);
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(selected ? BitmapDescriptorFactory.HUE_BLUE : BitmapDescriptorFactory.HUE_AZURE));
        final Marker marker = map.addMarker(markerOptions);
        marker.setTag("ruta");
        markers.add(marker);
        // Only the selected marker opens its info window, so the leg totals in its title show at
        // once.
        if (selected)
            marker.showInfoWindow();
    }

    private static void drawFirstLeg(final com.taltaro.cityss.lineasjson.googledirections.Route route, final GoogleMap map)
    {
        if (route == null)
            return;
        final List<com.taltaro.cityss.lineasjson.googledirections.Leg> legs = route.getLegs();
        if (legs == null || legs.size() == 0)
            return;
        final com.taltaro.cityss.lineasjson.googledirections.Leg leg = legs.get(0);
        if (leg == null)
            return;
        // Only the first step is passed as selected; if that step is not walking, no marker gets
        // the selected colour or info window.
        boolean first = true;
        for (com.taltaro.cityss.lineasjson.googledirections.Step step : leg.getSteps())
        {
            drawStep(step, first, leg, map);
            first = false;
        }
    }

    /**
     * Whether a directions reply holds at least one route to draw.
     */
    public static boolean hasRoute(final JSONObject directions)
    {
        // optJSONArray yields null when "routes" is absent or not an array, so such a reply counts
        // as having no route.
        final JSONArray routes = directions.optJSONArray("routes");
        return routes != null && routes.length() > 0;
    }

    public static void showRoute(final String routeJson, final GoogleMap map, final boolean animate)
    {
        // Clearing uses the previously stored map, so old markers leave the map they were drawn on
        // even when a different map is passed now.
        clearRoutes();
        RouteDrawer.map = map;
        if (markers == null)
            markers = new ArrayList();
        if (polylines == null)
            polylines = new ArrayList();
        // parseRoute yields null when there is no directions object or no route; drawFirstLeg and
        // zoomToBounds both return early on null, leaving the map cleared.
        final com.taltaro.cityss.lineasjson.googledirections.Route route = parseRoute(routeJson);
        drawFirstLeg(route, map);
        if (animate)
        {
            zoomToBounds(route, map);
        }
    }

    private static void drawStep(final com.taltaro.cityss.lineasjson.googledirections.Step step, final boolean selected, final com.taltaro.cityss.lineasjson.googledirections.Leg leg, final GoogleMap map)
    {
        final String durationAndDistance = step.getDuration().getText() + " / " + step.getDistance().getText();
        final String description = stripHtml(step.getHtmlInstructions());
        // Steps of any other travel mode draw nothing; the strings above are still built first for
        // every step.
        if (!step.getTravelMode().equals("WALKING"))
            return;
        // Example: the selected step's title reads "Total: 1.2 km / 15 mins" (distance, then
        // duration), while other steps use their own "3 mins / 250 m"; contents read "Head north
        // [3 mins / 250 m]".
        final String title = selected ? String.format("Total: %1$s / %2$s", leg.getDistance().getText(), leg.getDuration().getText()) : durationAndDistance;
        final String contents = String.format("%1$s [%2$s]", description, durationAndDistance);
        addPolyline(step.getPolyline().getPoints(), "#007FFF", map);
        final com.taltaro.cityss.lineasjson.googledirections.StartLocation_ location = step.getStartLocation();
        addStepMarker(new LatLng(location.getLat(), location.getLng()), title, contents, selected, map);
    }


    private static void addPolyline(final String encodedPointsString, final String color, final GoogleMap map)
    {
        final com.google.android.gms.maps.model.PolylineOptions polylineOptions = new com.google.android.gms.maps.model.PolylineOptions();
        // PolyUtil.decode turns the step's encoded polyline string into the LatLng points drawn
        // here.
        polylineOptions.addAll(PolyUtil.decode(encodedPointsString));
        polylineOptions.color(ColorParser.parseColor(color));
        // Width is in screen pixels.
        polylineOptions.width(5);
        polylineOptions.visible(true);
        final com.google.android.gms.maps.model.Polyline polyline = map.addPolyline(polylineOptions);
        polylines.add(polyline);
    }

    private static com.taltaro.cityss.lineasjson.googledirections.Route parseRoute(final String jsonString)
    {
        final com.taltaro.cityss.lineasjson.googledirections.GoogleDirections googleDirections = Convert_lineasjson2lineas.Json2GoogleDirections(jsonString);
        if (googleDirections == null || googleDirections.getRoutes() == null)
            return null;
        final List<com.taltaro.cityss.lineasjson.googledirections.Route> routes = googleDirections.getRoutes();
        if (routes == null || routes.size() == 0)
            return null;
        // Only the first route is used; any alternative routes in the reply are ignored.
        return routes.get(0);
    }

    private static void zoomToBounds(final com.taltaro.cityss.lineasjson.googledirections.Route route, final GoogleMap map)
    {
        if (route == null || map == null)
            return;
        com.taltaro.cityss.lineasjson.googledirections.Bounds bounds = route.getBounds();
        LatLngBounds latLngBounds = new LatLngBounds(
            new LatLng(bounds.getSouthwest().getLat(), bounds.getSouthwest().getLng()),
            new LatLng(bounds.getNortheast().getLat(), bounds.getNortheast().getLng()));
        // 50 is the padding in pixels kept between the route's bounds and the edges of the map.
        map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(latLngBounds, 50));
    }

    private static String stripHtml(final String html)
    {
        String st;
        // The two-argument fromHtml exists from API 24 (N); older devices use the one-argument
        // form. Either way the markup is dropped, so "Turn <b>left</b>" becomes "Turn left".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            st = Html.fromHtml(html).toString();
        }
        else
        {
            st = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        }
        return st;
    }
}
