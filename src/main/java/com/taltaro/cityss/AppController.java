/*
 * Holds the app-wide controller state and reloads the stored city from preferences. loadApp reads
 * the city JSON, the experiences JSON and the route dictionary from AppPreferences. It hands them
 * to MyApplication.initSession and then MyApplication.refreshMap. dataSource must exist before
 * loadApp can do anything, so createDataSource has to run first. loadLastStop calls
 * createDataSource itself, then copies the stored last stop into trackHolder.
 */
package com.taltaro.cityss;

import android.content.Context;

import app.config.BuildFlags;
import app.prefs.AppPreferences;
import com.taltaro.cityss.lineasjson.Configuracion;
import com.taltaro.cityss.lineasjson.obtenerpaises.Pais;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class AppController {
    public final String tag = "MainAppController";
    public ArrayList items = new ArrayList();
    public AppPreferences dataSource;
    private final TrackHolder trackHolder = new TrackHolder();
    public Configuracion config = new Configuracion();
    public boolean ready = false;
    public boolean logEnabled = BuildFlags.developmentBuild;
    // Developer mode, stored as preference "Desarrollo" by AppPreferences.setDevelopment.
    public boolean development;
    // Set when another city was loaded; the map then sends the usage statistics once.
    public boolean statsPending;
    public ArrayList<Pais> countries;

    /**
     * Returns true only when every stored piece is present and both steps succeed. A null
     * dataSource or a missing JSON returns false before CityData is touched. initSession runs
     * first because refreshMap colors traces with the lines that initSession loads into
     * CityData.lines.
     */
    public boolean loadApp(Context context) {
        AppPreferences db = dataSource;
        if (db == null) return false;
        String city = db.getCityJson();
        if (city == null) return false;
        String json = db.getExperiencesJson();
        if (json == null) return false;
        if (!MyApplication.initSession(city, json, context)) return false;
        return MyApplication.refreshMap(db.getRouteDictionary()) ;
    }

    /**
     * Rebuilds the session from the stored city data, so the texts it picks by language follow a
     * language change.
     */
    public void init(Context context) {
        loadApp(context);
    }

    /**
     * Replaces dataSource before reading, so it works even if no preferences object existed yet.
     */
    void loadLastStop(Context context) {
        createDataSource(context);
        Double latitud, longitud;
        // With no stored latitude, both coordinates are 0 even if a longitude is stored. If only
        // the longitude fails to parse, the latitude keeps its value: "40.4" and "x" give 40.4 and
        // 0.
        if (dataSource.getLastStopLatitude() == null){
          latitud = 0D;
          longitud = 0D;
        } else {
            latitud = 0D;
            longitud = 0D;
            try {
                latitud = Double.parseDouble(dataSource.getLastStopLatitude());
                longitud = Double.parseDouble(dataSource.getLastStopLongitude());
            } catch (NumberFormatException nfe) {
                System.out.println("parse value is not valid : " + nfe);
            }
        }
        trackHolder.setLastStop(dataSource.getLastStopCode(), dataSource.getLastStopName(), latitud, longitud);
    }

    /**
     * Each call builds a new AppPreferences, replacing the one that callers held before.
     */
    void createDataSource(Context context) {
		    dataSource = new AppPreferences(context);
    }
}
