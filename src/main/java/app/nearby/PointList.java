/*
 * Collects coordinate pairs as GeoPoint objects in an untyped list.
 */
package app.nearby;

import java.util.ArrayList;

public class PointList {
    public final ArrayList points = new ArrayList();
    public void addPoint(double lon, double lat) {
        points.add(new GeoPoint(lon, lat));
    }
}
