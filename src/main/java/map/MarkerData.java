/*
 * Builds map markers for stops, promotions and points of interest from the parsed city JSON, and
 * keeps a static index of stop icons and line labels that is built the first time it is needed.
 * Each load method walks one JSON array, picks the text for the device language and resolves an
 * icon. It returns a list of MapPoint, skipping entries with no such text or with unparsable
 * coordinates. getStopIcon and getMarkersByKey build the index on first use from the stop array
 * and CityData.lines. clearCache empties it so that the next lookup rebuilds it.
 */
package map;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import app.config.BuildFlags;
import com.taltaro.cityss.CityData;
import com.taltaro.cityss.R;
import com.taltaro.cityss.lineasjson.JsonCityData;
import com.taltaro.cityss.util.FlagResolver;
import flag.FlagBitmapCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MarkerData {
    /**
     * Index shared by all callers, keyed by string. "ABS" maps each numeric stop id to its flag
     * icon. Each line code maps a stop's position on that line to a label entry. "X" plus the line
     * code maps stop ids on that line to the same label entries.
     */
    private static final HashMap stopIcons = new HashMap();

    /**
     * Returns null when the index cannot be built, the stop is unknown or its entry has no bitmap.
     * The int id is boxed to an Integer, matching the keys that loadStopIndex stores with
     * Integer.parseInt.
     */
    public static Bitmap getStopIcon(Context ctx, int stopId) {
        // Only an empty index triggers a build. After one build, even one that stopped on bad JSON
        // or found no stops, the "ABS" entry remains and nothing is rebuilt until clearCache.
        if (stopIcons.size() == 0) {
            try {
                loadStopIndex(ctx);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        HashMap stopMap = (HashMap) stopIcons.get("ABS");
        if(stopMap == null) return null;

        MarkerIcon icon = (MarkerIcon) stopMap.get(stopId);
        if(icon == null){
            return null;
        }else return icon.icon;
    }

    /**
     * Returns an empty list with no context or no stop data. A JSONException on any stop, such as
     * a missing "pc" or "img" field, ends the loop and returns the stops built so far. A bad
     * coordinate drops only that stop.
     */
    static ArrayList loadStops(Context ctx) {
        ArrayList<MapPoint> markers = new ArrayList();
        if (ctx == null) return markers;
        try {
            JSONArray paradas = JsonCityData.Paradas;
            if (paradas == null || paradas.length() == 0) return markers;

            String idioma = Locale.getDefault().getLanguage();

            Bitmap icono;
            for (int i = 0; i < paradas.length(); ++i) {
                JSONObject parada = paradas.getJSONObject(i);

                JSONArray texto = JsonCityData.getTextosIdioma(parada.getJSONArray("txt"), idioma);
                if (texto == null) continue;

                JSONArray lineas = parada.getJSONArray("pc");
                String img = parada.getString("img").toLowerCase();
                // Only a stop on exactly one line gets a tinted flag, and only if that line entry
                // has at least three elements and its first element is a key of CityData.lines.
                // The color comes from that line and the label is the third element. Every other
                // stop gets the plain flag for its image name.
                if (lineas.length() == 1) {
                    JSONArray clave = lineas.getJSONArray(0);
                    String linea = null,
                            color = null;
                    if (clave.length() > 2) {
                        LinkedHashMap lc = CityData.lines;
                        if (lc.size() > 0) {
                            CityData.Line lin = (CityData.Line) lc.get(clave.getString(0));
                            if (lin != null) {
                                color = lin.color;
                                linea = clave.getString(2);
                            }
                        }
                    }
                    icono = FlagBitmapCache.getInstance(). getFlagBitmap(ctx, img, linea, color);
                } else {
                    icono = FlagBitmapCache.getInstance(). getFlagBitmap(ctx, img, null, null);
                }

                try {
                    String id = parada.getString("id");
                    String nombre = texto.getString(0);
                    double lon = Double.parseDouble(parada.getString("lon"));
                    double lat = Double.parseDouble(parada.getString("lat"));
                    markers.add(new MapPoint(id, nombre, "", lon, lat, icono, MapPoint.PointType.Parada, ctx));
                } catch (NumberFormatException e) {
                    System.out.println("parse value is not valid : " + e);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return markers;
    }

    /**
     * Same steps as loadStops, but the icon comes from the preloaded CityData.images by image name
     * and the second text element becomes the description.
     */
    static ArrayList loadPromotions(Context ctx) {
        ArrayList<MapPoint> markers = new ArrayList();
        if (ctx == null) return markers;
        try {
            JSONArray promociones = JsonCityData.Promociones;
            if (promociones == null || promociones.length() < 1) return markers;

            Bitmap icono;
            String idioma = Locale.getDefault().getLanguage();
            for (int i = 0; i < promociones.length(); ++i) {
                JSONObject p = promociones.getJSONObject(i);
                JSONArray t = JsonCityData.getTextosIdioma(p.getJSONArray("txt"), idioma);
                if(t == null)
                    continue;

                String img = p.getString("img");
                if (CityData.images.size() > 0)
                    icono = (Bitmap) CityData.images.get(img);
                else icono = null;
                try {
                    MapPoint marcador;
                    // With no preloaded bitmap, the marker is built from the drawable resource id
                    // that FlagResolver finds for the image name.
                    if (icono == null) {
                        int resID = FlagResolver.getDrawableId(img, ctx);
                        marcador = new MapPoint(p.getString("id"), t.getString(0),
                                t.getString(1), Double.parseDouble(p.getString("lon")),
                                Double.parseDouble(p.getString("lat")), resID);
                    } else {
                        marcador = new MapPoint(p.getString("id"), t.getString(0),
                                t.getString(1), Double.parseDouble(p.getString("lon")),
                                Double.parseDouble(p.getString("lat")),
                                icono, MapPoint.PointType.Promocion, ctx);
                    }
                    markers.add(marcador);
                } catch (NumberFormatException e) {
                    System.out.println("parse value is not valid : " + e);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return markers;
    }

    /**
     * Like loadPromotions, but every point gets the localized "poi" string as its subtitle.
     */
    static ArrayList loadPointsOfInterest(Context ctx) {
        ArrayList<MapPoint> markers = new ArrayList();
        if (ctx == null) return markers;
        try {
            JSONArray puntos = JsonCityData.PuntosInteres;
            if (puntos == null || puntos.length() == 0) return markers;

            String idioma = Locale.getDefault().getLanguage();

            Bitmap icono;
            String categoria = ctx.getString(R.string.poi);
            for (int i = 0; i < puntos.length(); ++i) {
                JSONObject p = puntos.getJSONObject(i);
                JSONArray t = JsonCityData.getTextosIdioma(p.getJSONArray("txt"), idioma);
                if (t == null) continue;

                String img = p.getString("img");
                if (CityData.images.size() > 0)
                    icono = (Bitmap) CityData.images.get(img);
                else icono = null;
                if (BuildFlags.debugLog)
                    Log.e("cityss", "MarcadorData No encuentra la imagen id " + img + " " + t.getString(0));
                try {
                    MapPoint marcador;
                    if (icono == null) {
                        int resID = FlagResolver.getDrawableId(img, ctx);
                        marcador = new MapPoint(p.getString("id"), t.getString(0),
                                categoria, Double.parseDouble(p.getString("lon")),
                                Double.parseDouble(p.getString("lat")), resID);
                    } else {
                        marcador = new MapPoint(p.getString("id"), t.getString(0),
                                categoria, Double.parseDouble(p.getString("lon")),
                                Double.parseDouble(p.getString("lat")), icono,
                                MapPoint.PointType.PuntoInteres, ctx);
                    }
                    markers.add(marcador);
                } catch (NumberFormatException e) {
                    System.out.println("parse value is not valid : " + e);
                    if (BuildFlags.debugLog)
                        Log.e("cityss", "MarcadorData No encuentra la imagen id " + img);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return markers;
    }


    /**
     * Returns at once if the index has entries. Example: stop id "40" with pc [["L1","3","A"]],
     * where L1 is a known line, yields ABS[40], a flag tinted with L1's color and labeled "A". It
     * also yields L1[3], a label entry "A", and XL1[40], the same label entry.
     */
    private static void loadStopIndex(Context ctx) throws JSONException {
        if (stopIcons.size() > 0) return;
        stopIcons.put("ABS", new HashMap());
        HashMap allStopIcons = (HashMap) stopIcons.get("ABS");

        JSONArray paradas = JsonCityData.Paradas;
        if (paradas == null) return;
        for (int i = 0; i < paradas.length(); ++i) {
            JSONObject p = paradas.getJSONObject(i);

            String idPar = p.getString("id");
            // Stops without "pc" get no index entries here, whereas in loadStops they end the
            // loop.
            if (!p.has("pc")) continue;
            JSONArray marc = p.getJSONArray("pc");

            String color = null, linea = null;
            JSONArray clave;
            if (marc.length() == 1) {
                clave = marc.getJSONArray(0);
                if (clave.length() > 2) {
                    LinkedHashMap lc = CityData.lines;
                    if (lc.size() > 0) {
                        CityData.Line lin = (CityData.Line) lc.get(clave.getString(0));
                        if (lin != null) {
                            color = lin.color;
                            linea = clave.getString(2);
                        }
                    }
                }
            }

            MarkerIcon icono = createIcon(ctx, idPar, p.getString("img"), linea, color);
            if (allStopIcons != null) {
                try {
                    // A non-numeric stop id gets no ABS entry. The loop below still files its
                    // label by position, then fails to parse the id and skips the X entry.
                    allStopIcons.put(Integer.parseInt(idPar), icono);
                } catch (NumberFormatException e) {
                    System.out.println("parse value is not valid : " + e);
                }
            }

            for (int j = 0; j < marc.length(); ++j) {
                clave = marc.getJSONArray(j);
                String lin = clave.getString(0);
                HashMap marcadoresLinea = (HashMap) stopIcons.get(lin);
                if (marcadoresLinea == null) {
                    stopIcons.put(lin, new HashMap());
                    marcadoresLinea = (HashMap) stopIcons.get(lin);
                }

                // For line code "12" the key is "X12", keeping the by-stop map apart from the
                // by-position map under "12".
                String idC = String.format("X%1$s", lin);
                HashMap marcador = (HashMap) stopIcons.get(idC);
                if (marcador == null) {
                    stopIcons.put(idC, new HashMap());
                    marcador = (HashMap) stopIcons.get(idC);
                }

                // Label entries carry no bitmap. Element 1 of each entry is the position within
                // the line and element 2 is the label; an entry without a label gets "".
                MarkerIcon markerIcon = new MarkerIcon(clave.optString(2), null, idPar);
                try {
                    if (marcadoresLinea != null)
                        marcadoresLinea.put(Integer.parseInt(clave.optString(1)), markerIcon);
                    if (marcador != null)
                        marcador.put(Integer.parseInt(idPar), markerIcon);
                } catch (NumberFormatException e) {
                    System.out.println("parse value is not valid : " + e);
                }
            }
        }
    }

    /**
     * The label is the line label only for single-line stops on a known line, and null otherwise.
     * Both constructors leave the bitmap null when the cache returns none.
     */
    private static MarkerIcon createIcon(Context context, String stopId, String img, String linea, String color) {
        Bitmap icon = FlagBitmapCache.getInstance(). getFlagBitmap(context, img, linea, color);
        if (icon != null) {
            return new MarkerIcon(linea, icon, stopId);
        } else {
            return new MarkerIcon(linea, stopId);
        }
    }

    public static void clearCache() {
        stopIcons.clear();
    }

    /**
     * Returns the index's own map for "ABS", a line code or "X" plus a line code. It returns null
     * when the key is absent or the first build threw.
     */
    public static HashMap getMarkersByKey(Context ctx, String key) {
        if (stopIcons.size() == 0) {
            try {
                loadStopIndex(ctx);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return (HashMap) stopIcons.get(key);
    }

    /**
     * One index entry holding a stop id, a label and an optional bitmap. Since the bitmap is
     * private, only MarkerData reads it.
     */
    public static class MarkerIcon {
        public final String label;
        public final String stopId;
        private final Bitmap icon;

        MarkerIcon(String l, Bitmap i, String idPar) {
            label = l;
            icon = i;
            stopId = idPar;
        }

        MarkerIcon(String l, String idPar) {
            label = l;
            icon = null;
            stopId = idPar;
        }
    }
}
