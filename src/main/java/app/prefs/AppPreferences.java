/*
 * Mirrors one private SharedPreferences file in fields. All writes go through a single editor that
 * is created once. The constructor reads each key, and for a missing key it stages the default and
 * uses that, then commits once. Setters update the field and stage the value, which is saved only
 * when commit() is called. The route dictionary is kept as a Map and stored as JSON through
 * JsonUtil. setDevelopment also writes MyApplication.controller.development, which
 * ApiEndpoints.initialize reads in development builds.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.config.BuildFlags;

import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.util.JsonUtil;

import java.util.Map;
import java.util.TreeMap;

public class AppPreferences {
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;
    private String lastStopName;
    private String lastStopCode;
    private String lastStopLongitude;
    private String lastStopLatitude;
    private Map routeDictionary;
    private String cityJson;
    private String experiencesJson;
    private boolean helpShown;
    private String session;

    private static final String defaultLastStopName = null;
    private static final String defaultLastStopCode = null;
    private static final String defaultLastStopLongitude = null;
    private static final String defaultLastStopLatitude = null;
    private static final String defaultRouteDictionary = null;
    private static final String defaultCityJson = null;
    private static final String defaultExperiencesJson = null;
    private static final String defaultSession = null;

    public AppPreferences(Context context) {
        this.preferences = context.getSharedPreferences("CitySS.es", Context.MODE_PRIVATE);
        this.editor = this.preferences.edit();

        setLastStopName(this.loadString("UltimaParada", defaultLastStopName));
        setLastStopCode(this.loadString("CodigoUltimaParada", defaultLastStopCode));
        setLastStopLongitude(this.loadString("LongitudUltimaParada", defaultLastStopLongitude));
        setLastStopLatitude(this.loadString("LatitudUltimaParada", defaultLastStopLatitude));
        this.loadRouteDictionary();
        setCityJson(this.loadString("CiudadJSON", defaultCityJson));
        setExperiencesJson(this.loadString("ExperienciasJSON", defaultExperiencesJson));
        setHelpShown(this.loadBoolean("MostradaAyuda", false));
        setSession(this.loadString("Session", defaultSession));

        // In a fresh install the development flag defaults to whatever BuildFlags.developmentBuild
        // is.
        setDevelopment(this.loadBoolean("Desarrollo", BuildFlags.developmentBuild));

        // This single commit saves the defaults staged by the loaders and setters above.
        this.editor.commit();
    }

    private Boolean loadBoolean(String key, Boolean def) {
        if(this.preferences.contains(key)) {
            return this.preferences.getBoolean(key, def);
        }
        else {
            this.editor.putBoolean(key, def);
            return def;
        }
    }

    /**
     * Android treats putString with a null value as a removal, so a missing key with a null
     * default stays absent and is staged again on each launch.
     */
    private String loadString(String key, String def) {
        if(this.preferences.contains(key)) {
            return this.preferences.getString(key, def);
        }
        else {
            this.editor.putString(key, def);
            return def;
        }
    }

    @SuppressWarnings("unchecked")
    private void loadRouteDictionary() {
        // With no stored JSON, an empty TreeMap is created and its JSON is staged so the next
        // launch finds the key.
        String strRouteDictionary = this.loadString("Trazados_diccionario", defaultRouteDictionary);
        JsonUtil jsonUtil = new JsonUtil();
        if (strRouteDictionary == null) {
            this.routeDictionary = new TreeMap<>();
            this.editor.putString("Trazados_diccionario", jsonUtil.mapToJson(this.routeDictionary));
        } else {
            this.routeDictionary = jsonUtil.jsonToMap(strRouteDictionary);
        }
    }

    public void commit() {
        this.editor.commit();
    }


    public String getCityJson() {
        return this.cityJson;
    }

    public String getLastStopCode() {
        return this.lastStopCode;
    }

    public String getLastStopName() {
        return this.lastStopName;
    }

    public String getExperiencesJson() {
        return this.experiencesJson;
    }

    /**
     * The stored text "null" is read back as null, so "null" returns null while "40.41" is
     * returned unchanged.
     */
    public String getLastStopLatitude() {
        //si el valor guardado es "null" lo tratamos como null
        if (this.lastStopLatitude!=null && this.lastStopLatitude.equals("null")){
            return null;
        }
        else {
            return this.lastStopLatitude;
        }
    }

    public String getLastStopLongitude() {
        //si el valor guardado es "null" lo tratamos como null
        if (this.lastStopLongitude!=null && this.lastStopLongitude.equals("null")){
            return null;
        }
        else {
            return this.lastStopLongitude;
        }
    }

    public Boolean getHelpShown() {
        return this.helpShown;
    }

    public String getSession() {
        return this.session;
    }

    @SuppressWarnings("unchecked")
    public Map getRouteDictionary() {
        return this.routeDictionary;
    }

    public void setCityJson(String cityJson) {
        this.cityJson = cityJson;
        this.editor.putString("CiudadJSON", cityJson);
    }

    private void setLastStopCode(String lastStopCode) {
        this.lastStopCode = lastStopCode;
        this.editor.putString("CodigoUltimaParada", lastStopCode);
    }

    /**
     * This sets the global controller flag immediately, but the preference is saved only on the
     * next commit.
     */
    public void setDevelopment(Boolean development) {

        MyApplication.controller.development = development;
        this.editor.putBoolean("Desarrollo", development);
    }

    public void setExperiencesJson(String experiencesJson) {
        this.experiencesJson = experiencesJson;
        this.editor.putString("ExperienciasJSON", experiencesJson);
    }

    /**
     * The text "null" is normalised to null before it is stored, so the field and the stored value
     * agree.
     */
    private void setLastStopLatitude(String lastStopLatitude) {
        if(lastStopLatitude!=null && lastStopLatitude.equals("null")) {
            lastStopLatitude = null;
        }
        this.lastStopLatitude = lastStopLatitude;
        this.editor.putString("LatitudUltimaParada", lastStopLatitude);
    }

    private void setLastStopLongitude(String lastStopLongitude) {
        //si el valor guardado es "null" lo tratamos como null
        if(lastStopLongitude!=null && lastStopLongitude.equals("null")) {
            lastStopLongitude = null;
        }
        this.lastStopLongitude = lastStopLongitude;
        this.editor.putString("LongitudUltimaParada", lastStopLongitude);
    }

    public void setHelpShown(Boolean helpShown) {
        this.helpShown = helpShown;
        this.editor.putBoolean("MostradaAyuda", helpShown);
    }

    private void setLastStopName(String lastStopName) {
        this.lastStopName = lastStopName;
        this.editor.putString("UltimaParada", lastStopName);
    }

    public void setSession(String session) {
        this.session = session;
        this.editor.putString("Session", session);
    }

    /**
     * The map is serialised at this call, so later changes to it are not stored until it is set
     * again and committed.
     */
    public void setRouteDictionary(Map routeDictionary){
        this.routeDictionary = routeDictionary;
        JsonUtil jsonUtil = new JsonUtil();
        this.editor.putString("Trazados_diccionario",jsonUtil.mapToJson(this.routeDictionary));
    }
}
