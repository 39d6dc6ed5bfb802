/*
 * Downloads one city's data, its experiences and the trace of each traceable line as a chain of
 * GET requests, where each step starts from the previous step's success callback. The strings and
 * traces collected on the way are then handed to MyApplication, and the outcome goes to the
 * ResultCallback. A fresh DownloadState per start holds the collected pieces, and the routes map
 * records which line traces are still missing. A progress dialog is shown at the first request,
 * advanced between steps and dismissed on finish or error. The busy flag makes start ignore new
 * calls until finishDownload or finishWithError clears it.
 */
package app.download;

import app.network.ApiEndpoints;
import app.network.VolleyRequestSender;
import app.progress.DownloadProgressDialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltaro.cityss.CityData;
import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.R;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;

import app.config.BuildFlags;
import app.nearby.PointList;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class CityDataDownloader {

    /**
     * Set by start when a download begins and cleared by finishDownload or finishWithError; while
     * it is true, start returns at once.
     */
    private boolean busy = false;
    private FragmentActivity activity;
    private Context appContext;
    /**
     * Replaced on every start call that is not ignored, so results go to the most recent caller.
     */
    public ResultCallback listener;

    /**
     * Maps a line name to its RouteEntry, where a null value marks a traceable line whose trace is
     * not fetched yet; as a TreeMap it keeps the String keys sorted, so traces are fetched in that
     * key order.
     */
    private final TreeMap routes = new TreeMap();
    private DownloadProgressDialog progressDialog;
    private final String tag = getClass().getName();

    // Estado del proceso de descarga
    private DownloadState state;

    // Cuántas veces se va a intentar descargar un trazado que ha ocasionado error
    private final int MAX_RETRIES = 3;
    /**
     * Reset to 0 before each new line, so each line gets its own budget: with MAX_RETRIES 3, the
     * count goes 0, 1, 2, 3 across failures, giving one first attempt plus three retries before
     * the download fails.
     */
    private int retryCount = 0;


    /**
     * Created anew on each start; the response handlers fill cityData and experiences,
     * publishRoutes fills the two route maps, and finishDownload reads all four.
     */
    private class DownloadState {
        final String cityCode;
        String cityData;
        String experiences;
        TreeMap routesByName;
        TreeMap routeJsonByName;

        DownloadState(String cityCode) {
            this.cityCode = cityCode;
        }
    }

    /**
     * Keeps a parsed trace together with the raw JSON it came from, so publishRoutes can split
     * them into two maps with the same keys.
     */
    private class RouteEntry {
        final PointList route;
        final String json;

        RouteEntry(PointList route, String json) {
            this.json = json;
            this.route = route;
        }
    }

    // Declaramos los resultados posibles que nos podremos encontrar.
    public enum DownloadResult {
        Error,
        /**
         * Reported by start when data is already loaded and forceReload is false; in that case no
         * request is sent and busy stays false.
         */
        OK_Existen_Datos,
        OK
    }

    // Notifica el resultado de la descarga
    public interface ResultCallback {
        /**
         * Receives OK from finishDownload, Error from finishWithError and OK_Existen_Datos from
         * start.
         */
        void onResult(DownloadResult result);
    }



    // Paso 1: Inicia la descarga de los datos para guardarlos en memoria
    public void start(String cityCode, Context appContext, FragmentActivity activity, ResultCallback callback, boolean forceReload) {
        // Ignores a second start while a download is running, so two request chains never share
        // one state and the first caller keeps its listener.
        if(busy) return;
        // Kept for later steps, which use the activity to show the dialog and the context for
        // string lookups and requests.
        this.activity = activity;
        this.appContext = appContext;
        listener = callback;

        // On this path the callback runs synchronously, before start returns.
        if(!forceReload && MyApplication.isDataLoaded(appContext)){
            if(listener!=null) listener.onResult(DownloadResult.OK_Existen_Datos);
        }
        else {
            // Set before the first request so that a start call arriving during the chain is
            // ignored.
            busy = true;
            // Al cambiar de ciudad, se resetea el 'state'
            state = new DownloadState(cityCode);
            fetchCityData();
        }
    }

    // Paso 2: Comprueba si se pueden cargar los datos de la ciudad
    private void fetchCityData() {
        if(BuildFlags.debugLog) Log.d("cityidentityCITYSS_TUR", "progresoDescarga.show - obtener_CityData_y_Experiencias " +state.cityCode );
        // Without an activity the dialog cannot be shown, so no request is sent.
        if (activity == null) return;

        progressDialog = new DownloadProgressDialog();
        // The later steps call updateFinished on this dialog and rely on it having been created
        // here.
        progressDialog.show(activity.getSupportFragmentManager(), appContext.getString(R.string.DESCARGAR_SERVICIOS));

        // Cargamos el endpoint solamente con la ciudad configurada
        String url = ApiEndpoints.getCityDataUrl(state.cityCode);

        var sender = new VolleyRequestSender(url);

        sender.setListener(new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject jsonObject) {
                sender.logResponse(jsonObject);
                // The city JSON is kept as a string; it is parsed only later, in loadRouteList.
                onCityDataReceived(jsonObject.toString());
            }
        });

        sender.setErrorListener(new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                sender.logError(error);
                // A failure on the city data ends the whole download with Error.
                finishWithError();
            }
        });
        sender.sendGetRequest(appContext, tag, false);
    }

    // Paso 3: Comprobación della cargar las experiencias del servidor
    private void fetchExperiences() {
        if(BuildFlags.debugLog) Log.d("cityidentity", "progresoDescarga.UpdateFinished - obtener_Experiencias_y_Trazados");

        // Advances the dialog with index 0 and the experiences label; the later steps pass 1 and
        // then 2.
        progressDialog.updateFinished(0, appContext.getString(R.string.DESCARGAR_EXPERIENCIAS));
        String url = ApiEndpoints.getExperiencesUrl(state.cityCode);
        VolleyRequestSender sender = new VolleyRequestSender(url);

        sender.setListener(new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                onExperiencesReceived(response.toString());
            }
        });

        sender.setErrorListener(new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                sender.logError(error);
                // abortDownload only delegates to finishWithError, so a failure here also reports
                // Error.
                abortDownload();
            }
        });

        // Espera 0,5s antes de enviar la petición
        Handler h = new Handler(Looper.getMainLooper());
        // The request is sent from a runnable posted to the main looper 500 ms later, not from
        // within this call.
        h.postDelayed(new Runnable() {
            public void run() {
                sender.sendGetRequest(appContext, tag, false);
            }
        }, 500);
    }

    // Paso 4: Comprobación de cargar la lista de trazados del servidor
    private void loadRouteList() {
        // Clearing drops the entries of a previous download, so only the lines of the current city
        // get fetched.
        routes.clear();

        // Reads the "lineas" entry from the stored city JSON; a null result ends the download with
        // Error.
        Map cityLines = CityData.parseStopsFor(state.cityData, "lineas");
        if (cityLines == null) {
            finishWithError();
            return;
        }

        // Agregar líneas "traceables"
        for (Map.Entry<String, CityData.Line> e : (Set<Map.Entry<String, CityData.Line>>)cityLines.entrySet()) {
            // Only lines flagged traceable get a slot, and each slot starts as null to mark it as
            // pending.
            if (e.getValue().traceable) {
                routes.put(e.getKey(), null);
            }
        }

        // With no traceable lines, publishRoutes runs at once with empty maps and the download
        // still ends with OK.
        if (routes.size() > 0) {
            fetchPendingRoutes();
        } else {
            publishRoutes();
        }
    }

    // Paso 5: Comprobar si existen trazados por descargar
    private void fetchPendingRoutes() {
        if(BuildFlags.debugLog) Log.d("cityidentityCITYSS_TUR", "ComprobarTrazadosDescargar ");
        // This runs again after each stored trace, which is what gives every line a fresh retry
        // count.
        retryCount = 0;
        // Finds the first pending entry in key order, requests it and returns; the success handler
        // calls back here, so lines are fetched one at a time, e.g. for lines A and B: fetch A,
        // store it, rescan, fetch B, store it, rescan, find nothing pending.
        for (Map.Entry<String, RouteEntry> entry : (Set<Map.Entry<String, RouteEntry>>)routes.entrySet()) {
            if(  entry.getValue()==null ) {
                 fetchRoute(entry.getKey(), "1");
                 return;
            }
        }
        if(BuildFlags.debugLog) Log.d("cityidentityCITYSS_TUR", "No queda trazado por decargar");
        // Reaching this line means every entry holds a RouteEntry, so publishRoutes can read route
        // and json from each one.
        if (routes.size() > 0) publishRoutes();
        else finishWithError();
    }

    // Paso 6: Obtenemos el trazado
    private void fetchRoute(String routeName, String city) {

        // Obtenemos el endpoint del trazado a partir de la ciudad y el nombre de la línea
        var url = ApiEndpoints.getRouteTraceUrl(state.cityCode, routeName, city);
        var sender = new VolleyRequestSender(url);

        sender.setListener(new Response.Listener<JSONObject>() {
            @Override
                public void onResponse(JSONObject json) {
                    sender.logResponse(json);
                    if(BuildFlags.debugLog) Log.d("cityidentityCITYSS_TUR", "ObtenerTrazado " +routeName +": Se obtuvo Respuesta");
                    PointList trazadoObj = null;
                    boolean success = true;
                    String rawResponse = null;
                    try {

                        // Si se obtuvo datos, lo guardamos como string
                        rawResponse = json.toString();
                        // A response that is an empty JSON object counts as a failed attempt and
                        // skips parsing.
                        if (rawResponse.equals("{}")) {
                            success = false;
                            if(BuildFlags.debugLog) Log.d("cityidentityCITYSS_TUR", "ObtenerTrazado " +routeName +": Respuesta == '{}'");
                        }

                        // Convertimos el String en un trazado 'PointList'
                        if (success) {
                            // A null result from the conversion, or an exception thrown by it,
                            // also marks the attempt as failed.
                            PointList tr = Convert_lineasjson2lineas.Json2Trazado(rawResponse);
                            if (tr == null) {
                                success = false;
                                if(BuildFlags.debugLog) Log.d("cityidentityCITYSS_TUR", "ObtenerTrazado " +routeName +": trazadoObj == null");
                            } else {
                                trazadoObj = tr;
                            }
                        }
                    } catch (Exception e) {
                        success = false;
                        e.printStackTrace();
                        if(BuildFlags.debugLog) Log.d("cityidentityCITYSS_TUR", "ObtenerTrazado " +routeName +": ERROR " +e.getMessage());
                    }

                    //Si se obtuvo el objeto, agregar el trazado a la lista

                    if (success && trazadoObj.points.size() != 0) {
                        if(BuildFlags.debugLog) Log.d("cityidentityCITYSS_TUR", "actualizaTrazado " +routeName);
                        // Replacing the null marker makes the next scan in fetchPendingRoutes move
                        // on to the following line.
                        routes.put(routeName, new RouteEntry(trazadoObj, rawResponse));
                        fetchPendingRoutes(); // continuar la siguiente línea
                    }

                    // Si no se obtuvo el objeto comprobar si ya tiene los intentos máximos
                    else {
                        // Reached on an empty object, on a null or throwing conversion, or on a
                        // trace with zero points.
                        if(BuildFlags.debugLog) Log.e("cityidentityCITYSS_TUR", "ObtenerTrazado " + routeName + ": ERROR Datos vacíos");
                        if (retryCount != MAX_RETRIES) {
                            if(BuildFlags.debugLog) Log.e("cityidentityCITYSS_TUR", "ObtenerTrazado " + routeName + ": Reintentar: "+ retryCount);
                            retryCount++;
                            // The retry goes out right away from inside the response callback,
                            // with no delay.
                            fetchRoute(routeName, "1");
                        }

                        else {
                            // Once the retries are used up, the whole download fails and the
                            // traces fetched so far are never passed to MyApplication.
                            finishWithError();
                        }
                    }
                }
            });

        sender.setErrorListener(new Response.ErrorListener() {

                public void onErrorResponse(VolleyError error) {
                    sender.logError(error);
                    if(BuildFlags.debugLog) Log.d("cityidentityCITYSS_TUR", "ObtenerTrazado " + routeName + " FAILURE");
                    // A network error on a trace is not retried; only empty or unusable responses
                    // get retries.
                    finishWithError();
            }
        });

        if(BuildFlags.debugLog) Log.d("cityidentityCITYSS_TUR", "ObtenerTrazado " +routeName);
        sender.sendGetRequest(appContext, tag, false);
    }

    // Paso 7: Terminar la descarga
    private void publishRoutes() {
        if(BuildFlags.debugLog) Log.d("cityidentityCITYSS_TUR", "TrasObtenerTodosLosTrazados");
        // Builds two maps with the same keys, one for the parsed traces and one for their raw
        // JSON, both sorted by line name.
        TreeMap routesByName = new TreeMap();
        TreeMap routesJson = new TreeMap();
        for (Map.Entry<String, RouteEntry> entry : (Set<Map.Entry<String, RouteEntry>>)routes.entrySet()) {
            routesByName.put(entry.getKey(), entry.getValue().route);
            routesJson.put(entry.getKey(), entry.getValue().json);
        }
        state.routeJsonByName = routesJson;
        state.routesByName = routesByName;
        if(BuildFlags.debugLog) Log.d("cityidentityCITYSS_TUR", "progresoDescarga.UpdateFinished - TrasObtenerTodosLosTrazados");

        // Index 2 marks the last stage; finishDownload then runs after a further 500 ms.
        progressDialog.updateFinished(2, appContext.getString(2131820654));

        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            public void run() {
                finishDownload();
            }
        }, 500);
    }

    // Recibir datos de la ciudad
    private void onCityDataReceived(String cityData) {
        // Kept for finishDownload and also read by loadRouteList to get the list of lines.
        state.cityData = cityData;
        if(BuildFlags.debugLog) Log.d("cityidentityCITYSS_TUR", "progresoDescarga.UpdateFinished - trasObtener_CityData");

        fetchExperiences();
    }

    // Recibir datos de las 'Experiencias'
    private void onExperiencesReceived(String experiences) {
        state.experiences = experiences;
        if(BuildFlags.debugLog) Log.d("cityidentity", "progresoDescarga.UpdateFinished - TrasObtener_Experiencias");
        progressDialog.updateFinished(1, appContext.getString(R.string.DESCARGAR_TRAZADOS));
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            public void run() {
                // The route list is built only after the experiences have arrived, with a 500 ms
                // delay on the main looper.
                loadRouteList();
            }
        }, 500);
    }

    // Cerrar la descarga
    private void finishDownload() {
        // Stores the two JSON strings first, then the route maps that publishRoutes built.
        MyApplication.initSession(state.cityData, state.experiences, appContext);
        MyApplication.updateTrazados(state.routeJsonByName, state.routesByName); // Guardamos las líneas JSON y 'PointList' (Geometrías)

        // Cleared before the listener runs, so a start call made from inside onResult is not
        // ignored.
        busy = false;
        if(listener!=null) listener.onResult(DownloadResult.OK);
        if(progressDialog!=null) progressDialog.dismiss();
    }

    private void finishWithError() {
        // The dismissal sits in a try block so that an exception from it still lets busy reset and
        // the listener receive Error.
        try {
            if(progressDialog!=null) progressDialog.dismiss();
            if(BuildFlags.debugLog) Log.d("cityidentityCITYSS_TUR", "progresoDescarga.dismiss - EsconderPopups");
        } catch (Exception e) {
            if(BuildFlags.debugLog) Log.d("cityidentityCITYSS_TUR", "EXCEPTION progresoDescarga.dismiss - EsconderPopups");
        }
        busy = false;
        progressDialog = null;

        if(listener!=null) listener.onResult(DownloadResult.Error);
    }

    /**
     * Used for experience failures; it behaves exactly like finishWithError.
     */
    private void abortDownload() {
        finishWithError();
    }
}
