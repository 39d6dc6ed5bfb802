/*
 * Builds a walking directions request URL for the Google Maps Directions API from two Locations
 * plus language and region codes.
 */
package app.network;

import android.location.Location;

public abstract class UrlBuilder {
    /**
     * This produces "lat,lon", for example 40.4168,-3.7038. The replace only touches each number's
     * own text, because the separating comma comes from the template afterwards.
     */
    private static String formatCoordinates(Location location) {
        return String.format("%1$s,%2$s", String.valueOf(location.getLatitude()).replace(",", "."), String.valueOf(location.getLongitude()).replace(",", "."));
    }

    /**
     * The origin and destination are each formatted by formatCoordinates, and the codes are
     * inserted unchanged as language and region.
     */
    public static String buildDirectionsUrl(Location actualLocation,
                                            Location targetLocation,
                                            String langCode, String countryCode) {

        String strActualPosition = formatCoordinates(actualLocation);
        String strBusStopPosition = formatCoordinates(targetLocation);
        String urlTemplate = "https://maps.googleapis.com/maps/api/directions/json?origin=%1$s&destination=%2$s&mode=walking&alternatives=false&language=%3$s&region=%4$s&key=YOUR_API_KEY";
        return String.format(urlTemplate, strActualPosition, strBusStopPosition, langCode, countryCode);
    }
}
