/*
 * Immutable coordinate pair, built only inside this package, taking longitude before latitude.
 */
package app.nearby;

public class GeoPoint {
    public final double longitude;
    public final double latitude;
    /**
     * Takes longitude before latitude.
     */
    GeoPoint(double lon, double lat) {
        this.longitude = lon;
        this.latitude = lat;
    }
}
