/*
 * Draws one vehicle on the map as a marker, a line in its route's colour from the vehicle's
 * position to a target point, and a filled circle at that target. The colour and snippet come from
 * the vehicle's concession looked up in CityData.lines, and the icon set comes from MarkerIcons.
 * With a camera tilt under 30 degrees the icon is rotated to the heading; otherwise one of six
 * unrotated directional icons is picked. The three map objects are hidden together when the marker
 * lies more than 300 metres off the concession's polyline, checked on creation and on each
 * position update.
 */
package map;

import android.graphics.Color;

import com.taltaro.cityss.CityData;
import com.taltaro.cityss.lineasjson.posicionvehiculos.Vehiculo;
import com.taltaro.cityss.util.ColorParser;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import java.util.LinkedHashMap;

public class VehicleMarker {
    private final Marker marker;
    private final GoogleMap map;
    private final Circle circle;
    private final BitmapDescriptor[] icons;
    private final String concession;
    private Polyline route;
    /**
     * Metres, as PolyUtil.isLocationOnPath expects.
     */
    private final double tolerance = 300.0;
    private int color;
    private float heading;


    public VehicleMarker(
            final LatLng from,
            final LatLng to,
            final Vehiculo vehicle,
            final float heading,
            final GoogleMap map,
            final String title) {
        this.map = map;
        this.concession = vehicle.getConcesion();
        this.color = Color.BLACK;
        final LinkedHashMap<String, CityData.Line> lines = CityData.lines;

        // With no lines loaded these stay empty, the colour stays black, and MarkerIcons falls
        // back to red.
        String lineColor = "";
        String lineName = "";
        if (lines.size() > 0) {
            // Concession "0" uses line "1"; an unknown id falls back to line "1", then to the
            // first line in insertion order. The name is taken only on an exact key match, so
            // concession "0" gets an empty snippet unless a line is keyed "0".
            final String lineId = this.concession.equals("0") ? "1" : this.concession;
            CityData.Line line = lines.get(lineId);
            if (line == null) {
                line = lines.get("1");
            }
            if (line == null) {
                line = lines.values().iterator().next();
            }
            lineColor = line.color;
            this.color = ColorParser.parseColor(lineColor);
            if (lines.containsKey(this.concession)) {
                final CityData.Line selected = lines.get(this.concession);
                if (selected != null) {
                    lineName = selected.lineName;
                }
            }
        }

        this.icons = MarkerIcons.iconsFor(lineColor.toLowerCase(), CityData.cityId);
        // The title argument is a format string filled with vehicle.getVehiculo().
        this.marker = map.addMarker(new MarkerOptions()
                .position(from)
                .title(String.format(title, vehicle.getVehiculo()))
                .snippet(lineName)
                .anchor(0.5f, 1));
        this.heading = heading;
        if (map.getCameraPosition().tilt < 30) {
            this.updateHeading(map.getCameraPosition().bearing);
        } else {
            this.updateIconForHeading(map.getCameraPosition().bearing);
        }

        this.route = map.addPolyline(PolylineBuilder.createSegment(from, to, this.color));
        this.circle = map.addCircle(new CircleOptions()
                .zIndex(5)
                .strokeWidth(0)
                .fillColor(this.color)
                .center(to));
        this.applyVisibility(this.isOnRoute());
    }

    /**
     * A concession with no polyline counts as on route, so its vehicle stays visible; geodesic is
     * off, so the path is tested as straight segments.
     */
    private boolean isOnRoute() {
        final PolylineOptions polyline = (PolylineOptions) CityData.polylines.get(this.concession);
        if (polyline == null) {
            return true;
        }
        return PolyUtil.isLocationOnPath(
                this.marker.getPosition(),
                polyline.getPoints(),
                false, this.tolerance);
    }

    private void applyVisibility(final boolean visible) {
        this.marker.setVisible(visible);
        this.route.setVisible(visible);
        this.circle.setVisible(visible);
    }

    public void updateHeading(final float cameraBearing) {
        // heading relative to the camera bearing
        float bearing = (this.heading - cameraBearing) % 360;
        float normalized = Math.abs(bearing);

        if (this.marker == null) {
            return;
        }

        // Between 90 and 270 degrees off the camera the reversed icon is used and the angle is
        // turned by 180, e.g. 200 becomes 20 and -200 becomes 340, so the icon is not drawn upside
        // down.
        if (270 > normalized && normalized > 90) {
            // facing backwards: reversed icon, rotated by half a turn
            bearing = (bearing + 540) % 360;
            this.marker.setIcon(this.icons[5]);
        } else {
            this.marker.setIcon(this.icons[1]);
        }

        this.marker.setRotation(bearing);
    }

    public void removeMarkers() {
        if (this.marker != null) this.marker.remove();
        if (this.route != null) this.route.remove();
        if (this.circle != null) this.circle.remove();
    }

    /**
     * The segment is replaced rather than moved, and visibility is rechecked against the new
     * position.
     */
    public void updatePosition(final LatLng from, final LatLng to) {
        this.marker.setPosition(from);
        if (this.route != null) {
            this.route.remove();
            this.route = this.map.addPolyline(PolylineBuilder.createSegment(from, to, this.color));
        }
        if (this.circle != null) {
            this.circle.setCenter(to);
        }
        this.applyVisibility(this.isOnRoute());
    }

    /**
     * The constructor sets no radius, so this is what sizes the circle.
     */
    public void setRadius(final double radius) {
        if (this.circle != null) {
            this.circle.setRadius(radius);
        }
    }

    public void updateIconForHeading(final float cameraBearing) {
        // heading relative to the camera bearing, in [0, 360)
        final float normalized = (this.heading - cameraBearing + 360) % 360;
        if (this.marker == null) {
            return;
        }

        // The directional icons are drawn unrotated, so any rotation left by updateHeading is
        // cleared.
        this.marker.setRotation(0);

        if (330.f < normalized || normalized <= 30.f) {
            this.marker.setIcon(this.icons[1]);
        } else if (30.f < normalized && normalized <= 90.f) {
            this.marker.setIcon(this.icons[2]);
        } else if (90.f < normalized && normalized <= 150.f) {
            this.marker.setIcon(this.icons[4]);
        } else if (150.f < normalized && normalized <= 210.f) {
            this.marker.setIcon(this.icons[5]);
        } else if (210.f < normalized && normalized <= 270.f) {
            this.marker.setIcon(this.icons[6]);
        } else if (270.f < normalized && normalized <= 330.f) {
            this.marker.setIcon(this.icons[8]);
        } else {
            // Only NaN reaches this branch, leaving the icon and anchor unchanged.
            return;
        }

        this.marker.setAnchor(0.5f, 1);

    }
}
