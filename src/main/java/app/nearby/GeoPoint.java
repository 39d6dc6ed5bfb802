package app.nearby;

public class GeoPoint {
    public final double longitude;
    public final double latitude;
    /**
     * Takes longitude before latitude, the reverse of PointList.addPoint.
     */
    GeoPoint(double lon, double lat) {
        this.longitude = lon;
        this.latitude = lat;
    }
}
