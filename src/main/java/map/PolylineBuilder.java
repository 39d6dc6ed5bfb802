package map;

import app.nearby.GeoPoint;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public abstract class PolylineBuilder {
    /**
     * Two-point segment at width 5 px in the given color.
     */
    static PolylineOptions createSegment(LatLng p1, LatLng p2, int color) {
        PolylineOptions segmento = new PolylineOptions();

        segmento.add(p1, p2);
        segmento.color(color);
        segmento.width(5);

        return segmento;
    }

    /* Método que retorna la polilínea formada por los puntos dados. */

    public static PolylineOptions buildPolyline(ArrayList<GeoPoint> puntos, int color) {
        PolylineOptions polyLine = new PolylineOptions();
        // An empty list gives a polyline with no points.
        for (GeoPoint p : puntos)
            polyLine.add(new LatLng(p.latitude, p.longitude));
        polyLine.color(color);
        polyLine.width(5);
        return polyLine;
    }

}
