/*
 * Holds one city's configuration, which Build parses from a JSON string. Part goes into public
 * static fields that the rest of the app reads directly, and part into private static fields
 * reached only through the getters. Build must run before those getters return anything but their
 * fallbacks, and each call replaces what an earlier call stored. Many values are arrays of
 * language entries, each an object with an "l" language code and a "t" array of texts.
 * getTextosIdioma picks the entry for a language, falling back to "en" and then to the first
 * entry, and the ticket, draw and link getters take the first text of that entry, catching JSON
 * errors and returning a fallback instead.
 */
package com.taltaro.cityss.lineasjson;

import android.util.Log;

import app.config.BuildFlags;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonCityData {

    public static String URLBase;
    public static String Id;
    public static String Version;

    public static JSONObject Coordenadas;
    public static JSONArray Nombre;
    public static JSONArray Lineas;
    public static JSONArray Promociones;
    public static JSONArray Paradas;
    public static JSONArray PuntosInteres;

    /**
     * Second choice in getTextosIdioma when no entry matches the requested language exactly.
     */
    private static final String IDIOMA_POR_DEFECTO = "en";

    private static final String _URLBASE = "url_base";
    private static final String _VERSION = "v";
    private static final String _COORDENADAS = "coord";
    private static final String _NOMBRE = "nom";
    private static final String _ID = "id";
    private static final String _TEXTO = "t";
    private static final String _IDIOMA = "l";
    private static final String _LINEAS = "lineas";
    private static final String _PROMOCIONES = "promo";
    private static final String _IMAGENES = "img";
    private static final String _PUNTOSINTERES = "pintr";
    private static final String _PARADAS = "prdas";
    private static final String _URL_TICKET2 = "urlticket2";
    private static final String _URL_SORTEOS = "urlsorteos";
    private static final String _ENLACES = "enlaces";
    public static JSONArray Sorteos;
    private static final String _SORTEOS = "sorteos";

    public static JSONArray Imagenes;

    private static JSONArray URLTicket2;
    private static JSONArray URLSorteos;
    /**
     * Link texts keyed by the "id" of each "enlaces" item; null until the first Build, then
     * rebuilt empty on every Build.
     */
    private static HashMap<String, JSONArray> Enlaces;
    
    /**
     * Required keys (v, id, nom, url_base, coord, lineas, pintr, prdas) make the get calls throw
     * JSONException when absent, so Build throws; fields assigned before the failing key keep
     * their new values and later ones keep the old ones. Optional keys leave their field null when
     * missing.
     */
    public static void Build (String jsonBase) throws JSONException {
        // Reset first, because Sorteos is only assigned below when the key exists and would
        // otherwise keep the previous city's value.
        Sorteos = null;
        Enlaces = new HashMap<String, JSONArray>();
        JSONObject json = new JSONObject(jsonBase);

        Version = json.getString(_VERSION);
        Id = json.getString(_ID);
        Nombre = json.getJSONArray(_NOMBRE);
        URLBase = json.getString(_URLBASE);
        Coordenadas = json.getJSONObject(_COORDENADAS);
	   	Lineas = json.getJSONArray(_LINEAS);


        Promociones = json.has(_PROMOCIONES) ? json.getJSONArray(_PROMOCIONES) : null;
        PuntosInteres = json.getJSONArray(_PUNTOSINTERES);
        Paradas = json.getJSONArray(_PARADAS);
        Imagenes = json.has(_IMAGENES) ? json.getJSONArray(_IMAGENES) : null;
        URLTicket2 = json.has(_URL_TICKET2) ? json.getJSONArray(_URL_TICKET2) : null;
        URLSorteos = json.has(_URL_SORTEOS) ? json.getJSONArray(_URL_SORTEOS) : null;
        if (json.has(_SORTEOS)) {
            Sorteos = json.getJSONArray(_SORTEOS);
        }
        if(json.has(_ENLACES)) {
            JSONArray arrayEnlaces = json.getJSONArray(_ENLACES);
            for(int i = 0; i < arrayEnlaces.length(); i++) {
                JSONObject obj = arrayEnlaces.getJSONObject(i);
                // A repeated id overwrites the earlier entry; an item lacking "id" or "txt" makes
                // Build throw.
                Enlaces.put(obj.getString("id"), obj.getJSONArray("txt"));
            }
        }

        if (BuildFlags.debugLog) {
            Log.d("cityidentityTICKET", "" + URLTicket2);
        }
    }

    /**
     * Returns "" when Build has not run, the id is unknown, or reading the first text fails; the
     * language comes from the lang argument.
     */
    public static String getEnlaceSegunLocaleActual(String idEnlace, String lang) {
        String enlace = "";
        try {
            if (BuildFlags.debugLog) {
                Log.d("cityidentityEnlace", "lang: " + lang);
            }

            if(Enlaces != null && Enlaces.containsKey(idEnlace)) {
                JSONArray txtEnlace = getTextosIdioma(Enlaces.get(idEnlace), lang);
                if(txtEnlace != null) {
                    enlace = txtEnlace.getString(0);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return enlace;
    }

    /**
     * Returns null only for a null or empty array. Example: lang "fr" over entries with l "es" and
     * "en" finds no exact match and returns the "en" texts; with only "es" and "de" it returns the
     * "es" texts as the first entry. An entry lacking "l" or "t" throws JSONException.
     */
    public static JSONArray getTextosIdioma (JSONArray jsonObjectNom, String lang) throws JSONException{
        JSONArray jsonRet = null;
        if(jsonObjectNom != null && jsonObjectNom.length()!=0) {

            for (int i = 0; i < jsonObjectNom.length(); i++) {
                JSONObject obj = jsonObjectNom.getJSONObject(i);
                // si encontramos el idioma exacto que queremos, le hacemos un return
                if (obj.getString(_IDIOMA).equals(lang)) {
                    return obj.getJSONArray(_TEXTO);
                }
            }
            // si no, buscamos el idioma por defecto
            for (int i = 0; i < jsonObjectNom.length(); i++) {
                JSONObject obj = jsonObjectNom.getJSONObject(i);
                if (obj.getString(_IDIOMA).equals(IDIOMA_POR_DEFECTO)) {
                    return obj.getJSONArray(_TEXTO);
                }
            }
            // si todo ha fallado, devolvemos el primer idioma del array
            return jsonObjectNom.getJSONObject(0).getJSONArray(_TEXTO);
        }
        return jsonRet;
    }

    public static JSONArray getTextosIdiomaActual (JSONArray jsonObjectNom) throws JSONException{
        // Language code of the default locale, for example "es", compared against the "l" values.
        String idioma = Locale.getDefault().getLanguage();
        return getTextosIdioma(jsonObjectNom, idioma);
    }
    public static String getURLSorteSegunLocaleActual(String lang) {
        String url = "";
        try {
            if (BuildFlags.debugLog) {
                Log.d("cityidentitySORTEO", "" + URLSorteos);
                Log.d("cityidentitySORTEO", "lang: " + lang);
            }

            // URLSorteos is null when the JSON had no "urlsorteos", which yields a null result and
            // keeps the empty url.
            JSONArray txturl = getTextosIdioma(URLSorteos, lang);
            if(txturl != null) {
                url = txturl.getString(0);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String getURLticketSegunLocaleActual (String lang) {
        // Fallback used when there is no "urlticket2" array or reading it fails; it appends lang
        // to a fixed address.
        String url = "https://tours.example/" + lang;
        try {
            if (BuildFlags.debugLog) {
                Log.d("cityidentityTICKET", "" + URLTicket2);
                Log.d("cityidentityTICKET", "lang: " + lang);
            }

            JSONArray txturl = getTextosIdioma(URLTicket2, lang);
            if(txturl != null) {
                url = txturl.getString(0);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return url;
    }

}
