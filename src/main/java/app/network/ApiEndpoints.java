/*
 * Holds the backend URL templates as static strings and fills them in with String.format.
 * initialize() must run before any getter. It passes a development flag to initUrls, which fills
 * every field. Most city data templates take CityData.baseUrl as it stands when initUrls runs. The
 * other backend templates use a fixed host, and three templates take their base as a format
 * argument instead. Each getter formats one template with its arguments by position, or returns a
 * fixed URL as is.
 */
package app.network;

import app.config.BuildFlags;

import com.taltaro.cityss.CityData;
import com.taltaro.cityss.MyApplication;

public abstract class ApiEndpoints {
    /**
     * Every template stays null until initUrls runs, and String.format throws NullPointerException
     * on a null format, so calling a getter before initialize() fails.
     */
    private static String citiesUrlFormat;
    private static String facilitiesUrlFormat;
    private static String cityDataUrlFormat;
    private static String cityDataVersionUrl;
    private static String nearbyVehiclesUrlFormat;
    private static String nearbyVehiclesConcessionUrlFormat;
    private static String salesPointsUrlFormat;
    private static String nextStopDetailUrlFormat;
    private static String pointsOfInterestUrlFormat;
    private static String vehiclePositionsUrl;
    private static String routeTracesUrlFormat;
    private static String experiencesUrlFormat;
    private static String experienceByIdUrlFormat;
    private static String configurationUrl;
    /**
     * Unlike the other fields this one is public and has no getter, and each initUrls call
     * overwrites whatever is stored here.
     */
    public static String stopStatusUrl;
    private static String nearbyVehiclesByStopUrlFormat;
    private static String timetableUrlFormat;
    private static String walkingRoutesTimetableUrlFormat;
    private static String raffleUrl;
    private static String countriesUrlFormat;

    /**
     * The controller's development flag is read only in development builds; in any other build
     * false is passed whatever the stored preference says.
     */
    public static void initialize() {
        boolean development = false;

        if (BuildFlags.developmentBuild) {
            development = MyApplication.controller.development;
        }

        initUrls(development);
    }

    private static void initUrls(boolean development) {

        citiesUrlFormat = "http://api-host.example/backend-context-root/jersey/" + "ciudades?lat=%1$s&lon=%2$s";

        facilitiesUrlFormat = "http://api-host.example/backend-context-root/jersey/" + "instalaciones?c=%1$s&lat=%2$s&lon=%3$s&s=%4$s&os=and";

        // A null baseUrl gives an empty prefix, so these become bare relative paths such as
        // citydata/version. The base is copied now, so a later baseUrl change takes effect only
        // after another initialize call.
        String cityDataBaseUrl = CityData.baseUrl != null ? CityData.baseUrl : "";
        // This template, along with the route trace and experiences ones, takes its base as the
        // first format argument rather than using cityDataBaseUrl.
        cityDataUrlFormat = "%1$s/citydata";

        cityDataVersionUrl =  cityDataBaseUrl + "citydata/version";

        nearbyVehiclesUrlFormat = cityDataBaseUrl + "paradas/%1$s/vehiculoscercanos";

        nearbyVehiclesConcessionUrlFormat = cityDataBaseUrl + "paradas/%1$s/vehiculoscercanos?concesion=%2$s&variante=%3$s";

        salesPointsUrlFormat = cityDataBaseUrl + "puntosventa?lat=%1$s&lon=%2$s&dist=%3$s";

        nextStopDetailUrlFormat = cityDataBaseUrl + "lineas/%1$s/detalleproximaparada?lat=%2$s&lon=%3$s&lang=%4$s";

        pointsOfInterestUrlFormat = cityDataBaseUrl + "puntosdeinteres/%1$s/%2$s?lang=%3$s";

        nearbyVehiclesByStopUrlFormat = cityDataBaseUrl + "paradas/vehiculoscercanos/%1$s?lat=%2$s&lon=%3$s&lang=%4$s";

        timetableUrlFormat = cityDataBaseUrl + "lineas/%1$s/horariosdepaso?lang=%2$s";

        walkingRoutesTimetableUrlFormat = cityDataBaseUrl + "rutaspie/horarios?lang=%1$s";

        vehiclePositionsUrl = cityDataBaseUrl + "posicionvehiculos";

        routeTracesUrlFormat = "%1$s/lineas/%2$s/variantes/%3$s/trazado";

        experiencesUrlFormat = "%1$s/experiencias";

        experienceByIdUrlFormat = cityDataBaseUrl + "experiencias?id=%1$s";

        configurationUrl = "http://api-host.example/backend-context-root/jersey/" + "configuracion";

        stopStatusUrl = cityDataBaseUrl + "estadoparadas";

        raffleUrl = "http://api-host.example/backend-context-root/jersey/" + "usuarios/sorteos";

        countriesUrlFormat = "http://api-host.example/backend-context-root/jersey/" + "paises?lang=%1$s";
    }

    /**
     * Arguments are placed by position, and a null argument prints as the text null. For example,
     * getCitiesUrl(null, "2") ends in lat=null&lon=2.
     */
    public static String getCitiesUrl(String latitude, String longitude) {
        return String.format(ApiEndpoints.citiesUrlFormat, latitude, longitude);
    }

    public static String getConfigurationUrl() {
        return ApiEndpoints.configurationUrl;
    }

    /**
     * The argument becomes the prefix, so "base" gives "base/experiencias".
     */
    public static String getExperiencesUrl(String cityName) {
        return String.format(ApiEndpoints.experiencesUrlFormat, cityName);
    }

    public static String getExperienceByIdUrl(String id) {
        return String.format(ApiEndpoints.experienceByIdUrlFormat, id);
    }

    public static String getFacilitiesUrl( String city_id, String latitude, String longitude, String scale) {
        return String.format(ApiEndpoints.facilitiesUrlFormat, city_id, latitude, longitude, scale);
    }

    public static String getTimetableUrl(String stopId, String ln) {
        return String.format(ApiEndpoints.timetableUrlFormat, stopId, ln);
    }


    public static String getPointsOfInterestUrl(String cityName, String codigoInstalacion, String ln) {
        return String.format(ApiEndpoints.pointsOfInterestUrlFormat, cityName, codigoInstalacion, ln);
    }

    /**
     * Both branches use the same template. If either coordinate is null both are sent as null, so
     * ("12", "40.1", null, "es") gives lineas/12/detalleproximaparada?lat=null&lon=null&lang=es.
     */
    public static String getNextStopDetailUrl(String stopId, String latitude, String longitude, String ln) {
        if (latitude!=null && longitude!=null){
            return String.format(nextStopDetailUrlFormat, stopId, latitude, longitude, ln);
        } else {
            return String.format(nextStopDetailUrlFormat, stopId, null, null, ln);
        }

    }

    public static String getCountriesUrl(String ln) {
        return String.format(countriesUrlFormat, ln);
    }

    /**
     * The argument is the prefix rather than a query value, so "base" gives "base/citydata".
     */
    public static String getCityDataUrl(String city_id) {
        return String.format(ApiEndpoints.cityDataUrlFormat, city_id);
    }

    public static String getCityDataVersionUrl() {
        return ApiEndpoints.cityDataVersionUrl;
    }

    /**
     * This follows the same rule as getNextStopDetailUrl: a missing latitude or longitude sends
     * both coordinates as null.
     */
    public static String getNearbyVehiclesByStopUrl(String stopId, String latitude, String longitude, String ln) {
        if(latitude!=null && longitude!=null){
            return String.format(ApiEndpoints.nearbyVehiclesByStopUrlFormat, stopId, latitude, longitude, ln);
        } else {
            return String.format(ApiEndpoints.nearbyVehiclesByStopUrlFormat, stopId, null, null, ln);
        }

    }

    public static String getVehiclePositionsUrl() {
        return ApiEndpoints.vehiclePositionsUrl;
    }

    public static String getSalesPointsUrl(String latitude, String longitude, String distance) {
        return String.format(ApiEndpoints.salesPointsUrlFormat, latitude, longitude, distance);
    }

    public static String getWalkingRoutesTimetableUrl(String ln) {
        return String.format(ApiEndpoints.walkingRoutesTimetableUrlFormat, ln);
    }

    public static String getRaffleUrl() {
        return ApiEndpoints.raffleUrl;
    }

    /**
     * The arguments fill three path segments, so ("c", "7", "2") gives
     * c/lineas/7/variantes/2/trazado.
     */
    public static String getRouteTraceUrl(String city_id, String id, String direction) {
        return String.format(ApiEndpoints.routeTracesUrlFormat, city_id, id, direction);
    }

    public static String getNearbyVehiclesUrl(String paradaId) {
        return String.format(ApiEndpoints.nearbyVehiclesUrlFormat, paradaId);
    }

    /**
     * Nulls are replaced with the uppercase text NULL, not the lowercase null String.format would
     * print. For example, ("5", null, "3") gives
     * paradas/5/vehiculoscercanos?concesion=NULL&variante=3.
     */
    public static String getNearbyVehiclesConcessionUrl(String paradaId, String concession, String variant) {
        if (concession == null) {
            concession = "NULL";
        }
        if (variant == null) {
            variant = "NULL";
        }
        return String.format(ApiEndpoints.nearbyVehiclesConcessionUrlFormat, paradaId, concession, variant);
    }
}
