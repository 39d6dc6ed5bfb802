/*
 * Holds server configuration: image resources by id and the raw web_intl array.
 */
package com.taltaro.cityss.lineasjson;

import android.graphics.Bitmap;

import java.util.HashMap;

import org.json.JSONArray;

public class Configuracion {
	public final HashMap<String, Bitmap> recursos = new HashMap<>();
	public JSONArray web_intl;
}
