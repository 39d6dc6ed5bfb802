package app.nearby;

import java.util.ArrayList;

public class PointList {
    public final ArrayList points = new ArrayList();
    /**
     * Arguments are latitude first and are swapped into GeoPoint's longitude-first constructor.
     */
    public void addPoint(double lat, double lon) {
        points.add(new GeoPoint(lon, lat));
    }
}
