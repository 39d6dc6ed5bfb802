/*
 * Keeps the parsed city data in static maps and fields shared by the whole app. loadConfig reads
 * from JsonCityData, which must already be built, and fills contact links, the raffle, images,
 * lines, names, map bounds and stops. loadJson parses the expeditions from their own JSON.
 * applyPolylines and applyRawPolylines turn point lists into colored PolylineOptions keyed by line
 * id, coloring each from the lines map. The proximity searches measure with Location.distanceTo
 * over stopLocations or expLocations, and NearestResult.of picks a fallback stop when none
 * qualifies.
 */
package com.taltaro.cityss;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.Base64;

import app.nearby.PointList;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.lineasjson.JsonCityData;
import com.taltaro.cityss.util.ColorParser;
import com.google.android.gms.maps.model.PolylineOptions;
import map.MapConstants;
import map.PolylineBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public abstract class CityData {

  /**
   * Filled by loadNames: each "l" value maps to the first entry of its "t" array.
   */
  public static final Map names = new HashMap<String, String>();
  /**
   * Linked, so lines keep the order of the JSON array.
   */
  public static final LinkedHashMap lines = new LinkedHashMap<String, Line>();
  public static final HashMap images = new HashMap<String, Bitmap>();
  /**
   * Sorted by id in string order, which decides which stop NearestResult.of treats as first.
   */
  public static final TreeMap stopJson = new TreeMap<String, JSONObject>();
  public static final TreeMap stopLocations = new TreeMap<String, Location>();
  public static String cityId;
  public static String baseUrl;
  public static String version;
  public static String phone;
  public static String email;
  public static String schedule;
  public static String address;
  public static String facebook;
  public static String twitter;
  public static String instagram;
  public static String web;
  public static String raffleId;
  public static String raffleTextStart;
  public static String raffleTextEnd;
  public static final Map expeditions = new HashMap();
  /**
   * Values are null for expeditions without coordinates or with "pop" set to "0"; findNearbyIds
   * skips those.
   */
  private static final Map expLocations = new HashMap<String, Location>();
  public static String rawJson = null;
  /**
   * Cleared by loadLines and refilled only by buildPolylines.
   */
  public static final Map polylines = new TreeMap<String, PolylineOptions>();
  public static List pending = new ArrayList<String>();
  public static Map extras = new HashMap<String, String>();


  /**
   * Analiza un objeto JSON con las expediciones y las carga
   * en memoria.
   *
   * @param json JSON raw text from server data
   * @throws JSONException if {@param json} is unparseable
   */
  static void loadJson(String json) throws JSONException {
    // Stored before parsing because loadExpeditions reads the text from rawJson.
    rawJson = json;

    loadExpeditions();
  }

  /**
   * Carga o actualiza en memoria la información de los trazados con
   * las polilíneas que recibe en el mapa.
   */

  static void applyPolylines(Map<String, PointList> polylineInfo) {
    buildPolylines(polylineInfo);
  }

  /**
   * Each value is JSON text converted by Json2Trazado under the same key. Keys must match ids in
   * lines, or buildPolylines drops them. Exceptions propagate to the caller.
   */
  static void applyRawPolylines(Map<String, String> rawPolylines) {
    Map<String, PointList> polylineInfo = new TreeMap<String, PointList>();
    PointList polylines = null;

    //convierte los trazados que vienen en formato json
    for (Map.Entry<String, String> trz : rawPolylines.entrySet()) {
      polylines = Convert_lineasjson2lineas.Json2Trazado(trz.getValue());
      polylineInfo.put(trz.getKey(), polylines);
    }
    buildPolylines(polylineInfo);
  }

  /**
   * Decodifica una imagen en Base64 a un Bitmap.
   *
   * @return un Bitmap con una imagen o null si no es válido
   */
  public static Bitmap decodeImage(String encoded) {

    byte[] bytea;
    Bitmap bitmap;

    // Null, empty or whitespace-only input yields null without attempting a decode.
    if (encoded == null) return null;
    if (encoded.trim().equals("")) return null;

    try {
      bytea = Base64.decode(encoded, Base64.DEFAULT);
      if (bytea == null) return null;

      bitmap = BitmapFactory.decodeByteArray(bytea, 0, bytea.length);
      if (bitmap == null) return null;

      // 320 is the xhdpi density, so the bitmap is scaled relative to the screen density when
      // drawn.
      bitmap.setDensity(320);

    } catch (Exception ex) {
      ex.printStackTrace(); //error al decodificar la imagen
      return null;
    }

    return bitmap;
  }


  /**
   * JsonCityData.Build must have run. The loaders run in a fixed order. A JSONException stops the
   * sequence, leaving the earlier maps with the new city and the later ones with the previous one.
   */
  static void loadConfig() throws JSONException {

    baseUrl = null;
    version = JsonCityData.Version;
    cityId = JsonCityData.Id;

    // Links are picked for the device language at call time, so a language change needs another
    // loadConfig.
    phone = JsonCityData.getEnlaceSegunLocaleActual("Telefono", Locale.getDefault().getLanguage());
    email = JsonCityData.getEnlaceSegunLocaleActual("Email", Locale.getDefault().getLanguage());
    schedule = JsonCityData.getEnlaceSegunLocaleActual("Horario", Locale.getDefault().getLanguage());
    address = JsonCityData.getEnlaceSegunLocaleActual("Direccion", Locale.getDefault().getLanguage());
    facebook = JsonCityData.getEnlaceSegunLocaleActual("Facebook", Locale.getDefault().getLanguage());
    twitter = JsonCityData.getEnlaceSegunLocaleActual("Twitter", Locale.getDefault().getLanguage());
    instagram = JsonCityData.getEnlaceSegunLocaleActual("Instagram", Locale.getDefault().getLanguage());
    web = JsonCityData.getEnlaceSegunLocaleActual("Web", Locale.getDefault().getLanguage());

    // Reset first so that a city without raffles shows none.
    raffleId = "";
    raffleTextStart = "";
    raffleTextEnd = "";

    // Only the first raffle counts. Its texts are set only when the current language has at least
    // two: the first is the start text, the second the end text.
    if (!(JsonCityData.Sorteos == null || JsonCityData.Sorteos.length() == 0)) {
      //se toma el primer sorteo de la lista como el activo solamente
      JSONObject sorteoJSON = JsonCityData.Sorteos.getJSONObject(0);
      raffleId = sorteoJSON.getString("id");
      JSONArray txtIdioma = JsonCityData.getTextosIdioma(sorteoJSON.getJSONArray("txt"),Locale.getDefault().getLanguage());
      if ((txtIdioma != null) && (txtIdioma.length() > 1)) {
        raffleTextStart = txtIdioma.getString(0);
        raffleTextEnd = txtIdioma.getString(1);
      }
    }

    baseUrl = JsonCityData.URLBase;
    if (!baseUrl.endsWith("/")) baseUrl += "/";

    loadImages();
    loadLines();
    loadNames();
    loadCoordinates();
    loadStops();
  }


  /**
   * Returns null for an unknown id or bad JSON. Returns "" when the current language has no text.
   */
  public static String getExpeditionText(String location) {
    JSONObject exp = (JSONObject) expeditions.get(location);
    if (exp == null) return null;
    try {

      JSONArray texts = JsonCityData.getTextosIdiomaActual(exp.getJSONArray("d"));
      if ((texts != null) && (texts.length() > 0))
        return texts.getString(0);   // En caso de varios textos admitidos para el idioma cargo solo el primero
      else
        return "";

    } catch (JSONException ex) {
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * Uses a strict 500 m limit. Ids come back in HashMap order, not sorted by distance.
   */
  public static ArrayList findNearbyIds(Location mylocation) {

    ArrayList result = new ArrayList<String>();

    // Collect the ids of the expeditions closer than 500 meters
    for (Map.Entry<String, Location> anchor : (Set<Map.Entry<String, Location>>) expLocations.entrySet()) {
      if (anchor.getValue() != null) {
        float distanceInMeters = mylocation.distanceTo(anchor.getValue());
        if (distanceInMeters < 500) result.add(anchor.getKey());
      }
    }

    return result;
  }

  /**
   * Falls back to stop id "1". If that id is not a stop, NearestResult.of uses the first stop
   * instead.
   */
  public static NearestResult findNearest(Location mylocation, float maxDistance) {
    return findNearestStop(mylocation, maxDistance, "1");
  }


  /**
   *
   * Origina de findNearest(...)
   *
   * @param idStopDefecto Si es null o no existe, se devuelve el primer ID de stopLocations
   */
  private static NearestResult findNearestStop(Location mylocation, float maxDistance, String idStopDefecto) {
    // maxDistance seeds the best distance, so only stops strictly closer than it count. With a
    // limit of 300 and stops at 120 and 80 m, the stop at 80 wins with found true.
    Map.Entry best = null;
    float distBest;  // distancia mas cercana encontrada
    float distAct;   // distancia actual

    if (mylocation == null) {
      return NearestResult.of(idStopDefecto, false);
    }
    try {

      distBest = maxDistance;

      for (Map.Entry<String, Location> anchor : (Set<Map.Entry<String, Location>>) stopLocations.entrySet()) {

        distAct = mylocation.distanceTo(anchor.getValue());
        if ((distAct < maxDistance) && (distAct < distBest)) {
          best = anchor;
          distBest = distAct;
        }
      }
    } catch (Exception ex) {
      // Any failure during the scan, such as a null Location value, gives the default stop with
      // found false.
      return NearestResult.of(idStopDefecto, false);
    }

    if (best == null)
      return NearestResult.of(idStopDefecto, false);

    return NearestResult.of((String) best.getKey(), true);
  }

  /**
   * Has no distance limit. Returns null for a null location or an empty stop map. On equal
   * distances the earlier id in sort order is kept.
   */
  public static NearestResult findClosestStop(Location mylocation) {
    if (mylocation == null) {
      return null;
    }
    Map.Entry<String, Location> closest = null;
    float closestDistance = 0;

    for (Map.Entry<String, Location> anchor : (Set<Map.Entry<String, Location>>) stopLocations.entrySet()) {

      float distance = mylocation.distanceTo(anchor.getValue());
      if (closest == null || distance < closestDistance) {
        closest = anchor;
        closestDistance = distance;
      }
    }

    if (closest == null) {
      return null;
    }

    return NearestResult.of(closest.getKey(), true);
  }

  /**
   * Every MapConstants value is reset first, so a city without "Coordenadas" or without a key gets
   * 0 or null instead of the previous city's value.
   */
  private static void loadCoordinates() throws JSONException {
    MapConstants.baseLatitude = 0;
    MapConstants.northLat = 0;
    MapConstants.westLng = 0;
    MapConstants.southLat = 0;
    MapConstants.eastLng = 0;
    MapConstants.centerLatitude = null;
    MapConstants.centerLongitude = null;
    MapConstants.mapPadding = 0;
    MapConstants.originLatitude = 0;
    MapConstants.originLongitude = 0;

    if (JsonCityData.Coordenadas == null) return;
    try {
      if (JsonCityData.Coordenadas.has("base_lat"))
        MapConstants.baseLatitude = Integer.parseInt(JsonCityData.Coordenadas.getString("base_lat"));
      if (JsonCityData.Coordenadas.has("lim_N"))
        MapConstants.northLat = Float.parseFloat(JsonCityData.Coordenadas.getString("lim_N"));
      if (JsonCityData.Coordenadas.has("lim_S"))
        MapConstants.southLat = Float.parseFloat(JsonCityData.Coordenadas.getString("lim_S"));
      if (JsonCityData.Coordenadas.has("lim_E"))
        MapConstants.eastLng = Float.parseFloat(JsonCityData.Coordenadas.getString("lim_E"));
      if (JsonCityData.Coordenadas.has("lim_W"))
        MapConstants.westLng = Float.parseFloat(JsonCityData.Coordenadas.getString("lim_W"));
      if (JsonCityData.Coordenadas.has("cnt_lat"))
        MapConstants.centerLatitude = JsonCityData.Coordenadas.getString("cnt_lat");
      if (JsonCityData.Coordenadas.has("cnt_lon"))
        MapConstants.centerLongitude = JsonCityData.Coordenadas.getString("cnt_lon");
      if (JsonCityData.Coordenadas.has("padding"))
        MapConstants.mapPadding = Integer.parseInt(JsonCityData.Coordenadas.getString("padding"));
      if (JsonCityData.Coordenadas.has("lat_nodo_ori"))
        MapConstants.originLatitude = Float.parseFloat(JsonCityData.Coordenadas.getString("lat_nodo_ori"));
      if (JsonCityData.Coordenadas.has("lon_nodo_ori"))
        MapConstants.originLongitude = Float.parseFloat(JsonCityData.Coordenadas.getString("lon_nodo_ori"));


    } catch (NumberFormatException nfe) {
      System.out.println("parse value is not valid : " + nfe);
    }
  }

  /**
   * Parsing and the "expd" lookup happen before the maps are cleared. A malformed document
   * therefore leaves the previous expeditions in place.
   */
  private static void loadExpeditions() throws JSONException {
    JSONObject json = new JSONObject(rawJson);
    JSONArray expListFromJson = json.getJSONArray("expd");

    expeditions.clear();
    expLocations.clear();
    String id, lat, lon;

    JSONObject expactual;
    for (int a = 0; a < expListFromJson.length(); a++) {
      expactual = expListFromJson.getJSONObject(a);

      id = expactual.getString("id");
      expeditions.put(id, expactual);

      lat = expactual.getString("lat");
      lon = expactual.getString("lon");

      Location localizador = null;
      if ((!lat.equals("")) && (!lon.equals(""))) {

        // A missing "pop" counts as "1", so the location is kept.
        String pop = expactual.has("pop") ? expactual.getString("pop") : "1";
        if (!pop.equals("0")) {

          localizador = new Location(id);
          // If a coordinate fails to parse, the Location is still stored with that value left at
          // 0.
          try {
            localizador.setLatitude(Double.parseDouble(lat));
            localizador.setLongitude(Double.parseDouble(lon));
          } catch (NumberFormatException nfe) {
            System.out.println("parse value is not valid : " + nfe);
          }
        }
      }

      expLocations.put(id, localizador);

    }
  }


  private static void loadImages() throws JSONException {

    // Returns before clearing, so without "Imagenes" the previous city's images remain.
    if (JsonCityData.Imagenes == null) return;

    images.clear();

    JSONObject imagenFromJson;
    for (int a = 0; a < JsonCityData.Imagenes.length(); a++) {
      imagenFromJson = JsonCityData.Imagenes.getJSONObject(a);
      // Undecodable images are stored as null under their id.
      Bitmap bStop = decodeImage(imagenFromJson.getString("d"));
      images.put(imagenFromJson.getString("id"), bStop);
    }


  }

  private static void loadLines() throws JSONException {
    Line linea;

    lines.clear();

    JSONObject lineaFromJson;
    for (int a = 0; a < JsonCityData.Lineas.length(); a++) {

      lineaFromJson = JsonCityData.Lineas.getJSONObject(a);

      linea = new Line();
      linea.lineId = lineaFromJson.getString("id");
      linea.color = lineaFromJson.getString("col");
      linea.lineName = lineaFromJson.has("nom") ? lineaFromJson.getString("nom") : "";
      // A missing "trz" means traceable; any value other than "1" means not traceable.
      linea.traceable = !lineaFromJson.has("trz") || lineaFromJson.getString("trz").equals("1");

      lines.put(linea.lineId, linea);

    }

    // Drops traces built with the previous lines until buildPolylines runs again.
    polylines.clear();
  }

  private static void loadNames() throws JSONException {
    names.clear();
    JSONObject nombreFromJson;
    for (int a = 0; a < JsonCityData.Nombre.length(); a++) {
      nombreFromJson = JsonCityData.Nombre.getJSONObject(a);
      names.put(nombreFromJson.getString("l"), nombreFromJson.getJSONArray("t").getString(0));
    }
  }


  /**
   * Stops with a duplicate id replace the earlier entry. Unparseable coordinates are stored as 0.
   */
  private static void loadStops() throws JSONException {

    stopJson.clear();
    stopLocations.clear();

    JSONObject transporte;
    Location stopLocation;

    for (int a = 0; a < JsonCityData.Paradas.length(); a++) {
      transporte = JsonCityData.Paradas.getJSONObject(a);
      String id = transporte.getString("id");
      stopJson.put(id, transporte);

      stopLocation = new Location(id);
      try {
        stopLocation.setLatitude(Double.parseDouble(transporte.getString("lat")));
        stopLocation.setLongitude(Double.parseDouble(transporte.getString("lon")));
      } catch (NumberFormatException nfe) {
        System.out.println("parse value is not valid : " + nfe);
      }
      stopLocations.put(id, stopLocation);
    }


  }

  /**
   * The whole map is rebuilt. Ids without a matching line or color are skipped.
   */
  private static void buildPolylines(Map<String, PointList> info) {
    PolylineOptions polyline;
    String id;

    polylines.clear();
    for (Map.Entry<String, PointList> polylineInfo : info.entrySet()) {
      id = polylineInfo.getKey();
      Line line = (Line) lines.get(id);
      // 0x8F is 143 of 255, about 56% opacity, so overlapping traces stay visible. A single line
      // is drawn opaque with "FF".
      String alpha = (lines.size() > 1) ? "8F" : "FF";

      if (line != null && line.color != null) {
        int color = ColorParser.parseColorWithPrefix(line.color, alpha);
        polyline = PolylineBuilder.buildPolyline(polylineInfo.getValue().points, color);
        polylines.put(id, polyline);
      }
    }
  }


  /**
   * Extrae del JSON las líneas que hay bajo la clave indicada.
   * @return las líneas por id, o null si no existe la clave o el JSON no es válido
   */
  public static TreeMap parseStopsFor(String frames, String master) {
    try {
      JSONObject json = new JSONObject(frames);
      //toca localizar la línea o secuencia de líneas implicadas si es que las hay
      JSONArray master_json = null;
      if (json.has(master)) {
        //coge la maestra que es la que contiene los datos de las líneas
        master_json = json.getJSONArray(master);
      }
      if (master_json == null) return null;

      // Loop through every line in the array
      TreeMap result = new TreeMap<String, Line>();
      Line linea;
      JSONObject linea_json;
      for (int idx = 0; idx < master_json.length(); idx++) {
        linea_json = master_json.getJSONObject(idx);
        linea = new Line();
        linea.lineId = linea_json.getString("id");
        linea.traceable = (!linea_json.has("trz") || linea_json.getString("trz").equals("1"));

        result.put(linea.lineId, linea);

      }


      return result;
    } catch (Exception ex) {
      return null;
    }
  }

  public static class Line {
    public String lineId;
    public String lineName;
    public String color;
    public Boolean traceable;
  }

  /**
   *
   * Resultado de una búsqueda por proximidad a las paradas.
   *
   */
  public static class NearestResult {
    public String stopId;
    public Location location;
    public boolean found;

    /**
     * found is kept as passed. The stop is the requested id if it exists, otherwise the first key.
     * With keys "10" and "2" and a missing "1", "10" is chosen because keys sort as strings.
     * stopId and location stay null when there are no stops.
     */
    static NearestResult of(final String requestedStopId, final Boolean stopFound) {
      NearestResult r = new NearestResult();

      r.found = stopFound;
      Object defaultValue = CityData.stopLocations;
      if (((Map) defaultValue).size() > 0) {
        if ((requestedStopId != null) && ((Map) defaultValue).containsKey(requestedStopId)) {
          r.stopId = requestedStopId;
          defaultValue = ((Map) defaultValue).get(requestedStopId);
        } else {
          Map.Entry<String, Location> first = (Map.Entry<String, Location>) ((Map) defaultValue).entrySet().iterator().next();
          r.stopId = first.getKey();
          defaultValue = first.getValue();

        }
        r.location = (Location) defaultValue;
      }
      return r;
    }
  }
}
