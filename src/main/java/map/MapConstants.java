package map;

/**
 * Process-wide settings filled in elsewhere; until then the floats and ints are zero and the
 * strings null.
 */
public abstract class MapConstants {
    public static String apiKey;
    public static String apiSecret;

    //Map settings
    public static float northLat;
    public static float southLat;
    public static float westLng;
    public static float eastLng;
    public static int mapPadding;
    public static int zoomLimit;
    public static float minZoom;
    public static float maxZoom;
}
