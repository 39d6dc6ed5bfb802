/*
 * Static converters that turn server and Google JSON text into model objects using one shared Gson
 * instance, plus org.json parsing for configuration, error bodies and notifications. Most
 * converters return null for null input or a Gson syntax error, logging only when the debug flag
 * is on. ConvertConfiguracion writes its result into the application controller instead of
 * returning it, and VehiculosCercanos2 fills in line names from CityData.lines.
 */
package com.taltaro.cityss.lineasjson;

import android.util.Log;

import com.android.volley.VolleyError;
import com.taltaro.cityss.CityData;
import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.lineasjson.googledirections.GoogleDirections;
import com.taltaro.cityss.lineasjson.obtenerhorariosUI.Horarios;
import com.taltaro.cityss.lineasjson.obtenerlineasdetalleparada.Respuesta;
import com.taltaro.cityss.lineasjson.obtenerpaises.Pais;
import com.taltaro.cityss.lineasjson.obtenerpaises.Paises;
import com.taltaro.cityss.lineasjson.obtenerparadasvehiculoscercanos.ObtenerParadasVehiculosCercanos;
import com.taltaro.cityss.lineasjson.obtenerparadasvehiculoscercanos.Parada;
import com.taltaro.cityss.lineasjson.obtenertrazadovariante.ObtenerTrazado;
import com.taltaro.cityss.lineasjson.obtenertrazadovariante.Punto;
import com.taltaro.cityss.lineasjson.obtenertrazadovariante.Trazado;
import com.taltaro.cityss.lineasjson.obtenervehiculoscercanos.Obtenervehiculoscercanos;
import com.taltaro.cityss.lineasjson.obtenervehiculoscercanos.OvcVehiculo;
import com.taltaro.cityss.lineasjson.posicionvehiculos.Posicionvehiculos;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.config.BuildFlags;

import app.nearby.NearbyVehicle;
import app.nearby.PointList;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Convert_lineasjson2lineas {

	private static final Gson gson = new Gson();

	/**
	 * No null check here; any syntax error yields null.
	 */
	public static Posicionvehiculos ConvertPosicionVehiculos(String data) {

		Posicionvehiculos result = null;

		try {
			result = gson.fromJson(data, Posicionvehiculos.class);
		} catch (JsonSyntaxException ex) {
			if (BuildFlags.debugLog) Log.e("cityidentityGSON", ex.toString());
		}

		return result;
	}

	public static List<Pais> ConvertPaises(String data) {
		if (data == null) {
			return null;
		}

		try {
			Paises parsed = gson.fromJson(data, Paises.class);
			List<Pais> result = parsed.getPaises();

			return result;
		} catch (JsonSyntaxException ex) {
			if (BuildFlags.debugLog) Log.e("cityidentityGSON", ex.toString());
		}

		return null;
	}

	public static ArrayList<Horarios> HorariosUI(String data) {
		if (data == null) {
			return null;
		}

		try {
			com.taltaro.cityss.lineasjson.obtenerhorariosUI.Respuesta parsed = gson.fromJson(data, com.taltaro.cityss.lineasjson.obtenerhorariosUI.Respuesta.class);
			// Copies the parsed list into a new ArrayList.
			ArrayList<Horarios> result = new ArrayList<>(parsed.getHorarios());

			return result;
		} catch (JsonSyntaxException ex) {
			if (BuildFlags.debugLog) Log.e("cityidentityGSON", ex.toString());
		}

		return null;
	}

	public static ArrayList<com.taltaro.cityss.lineasjson.obtenerrutasapie.Horarios> RutasAPie(String data) {
		if (data == null) {
			return null;
		}

		try {
			com.taltaro.cityss.lineasjson.obtenerrutasapie.Respuesta parsed = gson.fromJson(data, com.taltaro.cityss.lineasjson.obtenerrutasapie.Respuesta.class);
			ArrayList<com.taltaro.cityss.lineasjson.obtenerrutasapie.Horarios> result = new ArrayList<>(parsed.getHorarios());

			return result;
		} catch (JsonSyntaxException ex) {
			if (BuildFlags.debugLog) Log.e("cityidentityGSON", ex.toString());
		}

		return null;
	}

	public static List<com.taltaro.cityss.lineasjson.obtenerpuntosdeventa.Punto> PuntosDeVenta(String data) {
		if (data == null) {
			return null;
		}

		try {
			com.taltaro.cityss.lineasjson.obtenerpuntosdeventa.Respuesta parsed = gson.fromJson(data, com.taltaro.cityss.lineasjson.obtenerpuntosdeventa.Respuesta.class);
			List<com.taltaro.cityss.lineasjson.obtenerpuntosdeventa.Punto> result = parsed.getPuntos();

			return result;
		} catch (JsonSyntaxException ex) {
			if (BuildFlags.debugLog) Log.e("cityidentityGSON", ex.toString());
		}

		return null;
	}

	public static List<Parada> Convert2ParadasVehiculosCercanos(String data) {

		// Unlike most converters here, an empty string also returns null.
		if (data == null || data.isEmpty()) {
			return null;
		}

		try {
			ObtenerParadasVehiculosCercanos parsed = gson.fromJson(data, ObtenerParadasVehiculosCercanos.class);
			List<Parada> result = parsed.getRespuesta().getParada();

			return result;
		} catch (JsonSyntaxException ex) {
			if (BuildFlags.debugLog) Log.e("cityidentityGSON", ex.toString());
		}

		return null;
	}

	public static Respuesta DetalleProximaParada(String data) {
		if (data == null) {
			return null;
		}

		try {
			Respuesta result = gson.fromJson(data, Respuesta.class);

			return result;
		} catch (JsonSyntaxException ex) {
			if (BuildFlags.debugLog) Log.e("cityidentityGSON", ex.toString());
		}

		return null;
	}

	public static PointList Json2Trazado(String data) {
		if (data == null) {
			return null;
		}

		try {
			ObtenerTrazado parsed = gson.fromJson(data, ObtenerTrazado.class);
			Trazado trazado = parsed.getRespuesta().getTrazado();
			// pos gives how many route points to read, starting at the first.
			int pos = trazado.getPos();
			PointList result = new PointList();

			for (int i = 0; i < pos; i++) {
				Punto punto = trazado.getRuta().getPunto().get(i);
				try {
					// Comma decimals are accepted, e.g. "-56,18" becomes -56.18; a point that
					// still fails to parse is skipped, not fatal.
					double lon = Double.parseDouble(punto.getLon().replace(",", "."));
					double lat = Double.parseDouble(punto.getLat().replace(",", "."));
					// PointList takes longitude first.
					result.addPoint(lon, lat);
				} catch (NumberFormatException numberError) {
					System.out.println(numberError.getMessage());
				}
			}

			return result;
		} catch (JsonSyntaxException ex) {
			if (BuildFlags.debugLog) Log.e("cityidentityGSON", ex.toString());
		}

		return null;
	}

	public static void ConvertConfiguracion(String data) {
		if (data == null || data.isEmpty()) {
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(data);

			// A new Configuracion replaces the old one before parsing, so a failure partway leaves
			// the images read so far, or none.
			MyApplication.controller.config = new Configuracion();
			MyApplication.controller.config.web_intl = jsonObject.getJSONArray("web_intl");
			JSONArray imgs = jsonObject.getJSONArray("img");

			for (int i = 0; i < imgs.length(); i++) {
				JSONObject img = imgs.getJSONObject(i);
				// Entries lacking an id or image data, or with empty data, are skipped.
				if (img.isNull("id") || img.isNull("d") || img.getString("d").equals("")) {
					continue;
				}

				MyApplication.controller.config.recursos.put(img.getString("id"), CityData.decodeImage(img.getString("d")));
			}
		} catch (Exception ex) {
			if (BuildFlags.debugLog) Log.d("cityidentity", "Json2ConvertConfiguracion- ERROR " + ex.getMessage());
		}
	}

	public static ArrayList<NearbyVehicle> VehiculosCercanos2(String data) {
		try {
			Obtenervehiculoscercanos parsed = gson.fromJson(data, Obtenervehiculoscercanos.class);
			List<OvcVehiculo> vehiculos = parsed.getRespuesta().getVehiculo();
			ArrayList<NearbyVehicle> result = new ArrayList<>();

			for (OvcVehiculo vehiculo : vehiculos) {
				LinkedHashMap<String, CityData.Line> lines = CityData.lines;

				// A vehicle whose commercial code is not a known line keeps the name it came with.
				if (lines.size() > 0 && lines.containsKey(vehiculo.getComercial())) {
					CityData.Line line = lines.get(vehiculo.getComercial());
					if (line != null) {
						vehiculo.setNombreLinea(line.lineName);
					}
				}

				result.add(new NearbyVehicle(vehiculo));
			}

			return result;
		} catch (JsonSyntaxException ex) {
			if (BuildFlags.debugLog) Log.e("cityidentityGSON", ex.toString());
		}

		return null;
	}

	/**
	 * Returns the error body as a JSON object, or null when there is no body or it is not a JSON
	 * object.
	 */
	public static JSONObject ResponseBodyErrorVolley(VolleyError error) {
		if (error.networkResponse != null && error.networkResponse.data != null) {
			try {
				String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
				JSONObject jError = new JSONObject(body);

				return jError;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static GoogleDirections Json2GoogleDirections(String data) {
		try {
			GoogleDirections parsed = gson.fromJson(data, GoogleDirections.class);

			return parsed;
		} catch (JsonSyntaxException ex) {
			if (BuildFlags.debugLog) Log.e("cityidentityGSON", ex.toString());
		}

		return null;
	}

	public static ArrayList<Notificacion> ConvertNotificaciones(JSONObject data) {
		// Never null: a missing array yields an empty list, and a bad entry stops the loop but
		// keeps earlier items.
		ArrayList<Notificacion> result = new ArrayList<>();

		try {
			JSONArray notificaciones = data.getJSONArray("Notificaciones");

			for (int i = 0; i < notificaciones.length(); i++) {
				JSONObject json = notificaciones.getJSONObject(i);
				Notificacion item = new Notificacion();

				// Absent or null fields keep the Notificacion defaults.
				if (!json.isNull("idNotificacion")) item.idNotificacion = json.getInt("idNotificacion");
				if (!json.isNull("idEstado")) item.idEstado = json.getString("idEstado");
				if (!json.isNull("color")) item.colorFondo = json.getString("color");
				if (!json.isNull("txt")) item.textos = json.getJSONArray("txt");

				result.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
}
