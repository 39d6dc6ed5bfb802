/*
 * Application subclass that applies the saved language and creates the shared AppController. It
 * also initializes the API endpoints, location updates and Google Maps. The static helpers load
 * city JSON into JsonCityData and CityData, then persist it through controller.dataSource. They
 * rely on onCreate having set controller. initSession must succeed before refreshMap or
 * updateTrazados can color traces from CityData.lines.
 */
package com.taltaro.cityss;

import app.config.BuildFlags;
import app.network.ApiEndpoints;
import app.network.RequestQueueHolder;
import flag.FlagBitmapCache;
import language.LanguageManager;
import map.MarkerData;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.android.volley.VolleyLog;
import com.taltaro.cityss.lineasjson.JsonCityData;
import com.taltaro.cityss.util.FlagResolver;
import com.taltaro.cityss.util.LocationHelper;
import com.google.android.gms.maps.MapsInitializer;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class MyApplication extends MultiDexApplication
{
	private final int mode = Configuration.ORIENTATION_PORTRAIT;
	public static AppController controller;
	private static boolean initialized;

	public MyApplication()
	{
		super();
	}

	@Override
	protected void attachBaseContext(Context base)
	{
		if(BuildFlags.debugLog) Log.d(Constantes.APP_TAG, "attachBaseContext - " + LanguageManager.getCachedLanguage());

		// An empty cached language means none was saved, so the base context is used unchanged.
		if (LanguageManager.getCachedLanguage().equals("")) {
			super.attachBaseContext(base);
		}else{
			// Apply the cached language to the base context before passing it to the super class
			super.attachBaseContext(LanguageManager.setAppLocale(base, LanguageManager.getCachedLanguage()));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		//al cambiar la configuracion del dispositivo se vuelve a aplicar el idioma guardado
		super.onConfigurationChanged(newConfig);
		LanguageManager.loadSavedLanguage(this);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		VolleyLog.DEBUG = BuildFlags.debugLog;

		// Runs before the controller and services are created, so they start under the saved
		// language.
		LanguageManager.loadSavedLanguage(this);

		controller = new AppController();
		controller.createDataSource(this);

		ApiEndpoints.initialize();

		LocationHelper.getInstance().initialize(this,
				LocationHelper.LocationProvider.ServiciosGoogle, 0L, 1L, LocationHelper.LocationAccuracy.Alto);

		//si no hay idioma guardado se toma el del dispositivo
		if (LanguageManager.getCachedLanguage().equals(""))
		{
			// With no saved language, the device language is saved first. Unless the cache then
			// reads "es", English is saved in its place. A "fr" device therefore ends with "en".
			String idioma_ant = Locale.getDefault().getLanguage();
			setLanguage(idioma_ant, this);

			if (!LanguageManager.getCachedLanguage().equals("es") ){
				//finalmente se pasa a ingles
				setLanguage("en", this);
			}
		}

		MapsInitializer.initialize(getApplicationContext());
	}

	/**
	 * Parsing order matters: Build feeds loadConfig, and loadJson needs nothing else. Caches are
	 * cleared and the JSON persisted only after all parsing succeeds. Only JSONException is
	 * caught; other exceptions propagate.
	 */
	public static boolean initSession(String city, String json, Context context) {
		try
		{
			JsonCityData.Build(city);
			CityData.loadConfig();
			CityData.loadJson(json);
			FlagResolver.clearCache();
			FlagBitmapCache.getInstance().clearCache();
			ApiEndpoints.initialize();
			MarkerData.clearCache();
			controller.createDataSource(context);
			controller.dataSource.setCityJson(city);
			controller.dataSource.setExperiencesJson(json);
			controller.dataSource.commit();
			return true;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Polylines are applied before the dictionary is saved. If applying them throws, the
	 * dictionary is not stored.
	 */
	public static void updateTrazados(Map dictionary, Map polylines) {
		try
		{
			CityData.applyPolylines(polylines);
			controller.dataSource.setRouteDictionary(dictionary);
			controller.dataSource.commit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The dictionary is saved only when the raw traces were built. Any exception returns false.
	 */
	public static boolean refreshMap(Map stopsDictionary) {
		try {
			CityData.applyRawPolylines(stopsDictionary);
			controller.dataSource.setRouteDictionary(stopsDictionary);
			controller.dataSource.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	//aplica el idioma al contexto y lo guarda
	public static void setLanguage(String lang, ContextWrapper context) {
		LanguageManager.setLanguage(context, lang, true);
		LanguageManager.saveLanguage(context, lang);
	}

	public static boolean isDataLoaded(Context context) {
		// A null cityId means no city is loaded in this process, so it is reloaded from
		// preferences.
		if (CityData.cityId == null) {
			return controller.loadApp(context);
		}
		return true;
	}

	public static void initOnce(Context context) {
		// The flag is set before the work, so a failing call is not retried.
		if (initialized) return;
		initialized = true;

		controller.loadLastStop(context);
		RequestQueueHolder.getInstance(context);

	}
}
