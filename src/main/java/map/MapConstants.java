/*
 * Shared static map settings: centre coordinates as text for requests, and the bounding box and
 * padding that frame the first camera move.
 */
package map;

public abstract class MapConstants {
    public static String centerLatitude;
    public static String centerLongitude;

    //Map settings
    public static float northLat;
    public static float southLat;
    public static float westLng;
    public static float eastLng;
    public static int mapPadding;
    public static int baseLatitude;
    public static float originLatitude;
    public static float originLongitude;
}
