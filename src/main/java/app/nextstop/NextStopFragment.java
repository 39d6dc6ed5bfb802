/*
 * Shows the next stop of a chosen line, based on the device location, together with its points of
 * interest. onCreateView creates a TransitPanelController and a progress handle, and bindViews
 * binds the line and POI panels and loads the lines. Choosing a line in onItemSelected calls
 * loadNextStop with the current location, and the response fills the panel, the stop name and the
 * flag image. Location updates connect on resume, or after the permission is granted, and
 * disconnect on pause. Requests are tagged with the class name so that onStop and onDestroy can
 * cancel them.
 */
package app.nextstop;

import app.network.ApiEndpoints;
import app.network.RequestQueueHolder;
import app.network.VolleyRequestSender;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltaro.cityss.CityData;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.lineasjson.obtenerlineasdetalleparada.Parada;
import com.taltaro.cityss.lineasjson.obtenerlineasdetalleparada.PuntosDeInteres;
import com.taltaro.cityss.lineasjson.obtenerlineasdetalleparada.Respuesta;
import com.taltaro.cityss.util.TransitPanelController;
import com.taltaro.cityss.util.UiHelper;
import com.taltaro.cityss.util.LocationHelper;

import flag.FlagBitmapCache;
import permission.PermissionFragment;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Shows the details of the next stop of the selected line and its points of interest.
 */

public class NextStopFragment extends PermissionFragment implements TransitPanelController.SelectionListener {
    /* App context data. */
    private Context context;
    /**
     * Holds the class name and serves as the Volley request tag for every request made here.
     */
    private final  String logTag;

    private FragmentActivity activity;
    /**
     * Set when a line is selected; showStopDetails uses its color for the stop's flag bitmap.
     */
    private CityData.Line selectedLinea;

    /* Animates when stop request and response are being processed. */
    private UiHelper.ProgressHandle stopHandle;

    private TransitPanelController stopHelper;

    private PuntosDeInteres puntosInteres;

    private AppCompatTextView stopName;
    private ImageView stopImage;

    /**
     * Instantiates the current class.
     */
    public NextStopFragment() {
        // The tag is derived from the runtime class name, so a subclass would use its own name.
        logTag = getClass().getName();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onDestroy() {
        // Clean-up happens before super.onDestroy: the progress is dismissed, the panel listener
        // is detached and the tagged requests are cancelled.
        if (stopHandle != null)
            stopHandle.dismiss();

        if (stopHelper != null) {
            stopHelper.clearListener();
        }

        // Cancelar solicitudes pendientes.
        RequestQueueHolder.getInstance(context)
                .cancelRequests(logTag);

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        final ViewGroup container = (ViewGroup) getView();
        if (container != null) {
            reinflateLayout(layoutInflater, container);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_nextstop, container, false);


        // Created again with every view; bindViews needs stopHelper to exist before it runs.
        stopHelper = new TransitPanelController();
        // Created again with every view; bindViews needs stopHelper to exist before it runs.
        stopHandle = UiHelper.getInstance().createProgress(context);

        bindViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // When permission is missing this asks for it; onPermissionResult connects once it is
        // granted.
        ActivityMain.getInstance().updateForSection(ActivityMain.Section.proxParadaFinal, getString(R.string.final_road_alt));

        // Empezar lectura de gps.
        if (LocationHelper.getInstance().hasLocationPermission(context)) {
            // Connects location updates only when the permission is already held.
            LocationHelper.getInstance().connect(getActivity());
        } else {
            LocationHelper.getInstance().requestLocationPermission(getActivity());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // UiHelper handles the home item first; any other item falls back to the default handling.
        return (UiHelper.getInstance().onHomeSelected(item, activity)) ||
                super.onOptionsItemSelected(item);
    }

    public void onPause() {
        /* Stop location updates. */

        LocationHelper.getInstance().disconnect("fragmentProxParadaFinal");

        super.onPause();
    }

    /**
     * Used when the permission request has returned. If access to the device's
     * location has been granted, start location updates.
     */
    @Override
    public void onPermissionResult(int requestCode,
                                    String permissions[],
                                    int[] grantResults) {

        /* Only listen to callbacks from our code. */
        if (requestCode != 100) {
            return;
        }

        /* Permission granted. */
        if (grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                        context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                        context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationHelper.getInstance().connect(getActivity());
        }
    }

    @Override
    public void onItemSelected(
            TransitPanelController.ItemType type,
            Object item,
            boolean countTowardsLimit) {

        switch (type) {

            case Linea: {

                if (item instanceof CityData.Line) {
                    selectedLinea = (CityData.Line) item;
                    // When there is no location fix, null latitude and longitude go to the URL
                    // builder.
                    Location current = LocationHelper.getInstance().getLocation();
                    if (current != null) {
                        String latitude = String.valueOf(current.getLatitude());
                        String longitude = String.valueOf(current.getLongitude());
                        loadNextStop(selectedLinea.lineId, latitude, longitude);
                    } else {
                        loadNextStop(selectedLinea.lineId, null, null);
                    }
                }
                break;
            }

            case PuntosInteres: {

                if (item instanceof PuntosDeInteres)
                    puntosInteres = (PuntosDeInteres) item;

                break;
            }
        }
    }

    /**
     * Makes the request for the next stop selection screen.
     */
    private void loadNextStop(String line, String latitude, String longitude) {
        // Dismissed in showStopDetails or showLoadError, or in onStop, which cancels the request.
        stopHandle.show();

        String language = Locale.getDefault().getLanguage();
        // The device language code is sent so that the response text comes back in that language.
        String endpoint = ApiEndpoints.getNextStopDetailUrl(line, latitude, longitude, language);

        final VolleyRequestSender request = new VolleyRequestSender(endpoint);

        request.setListener(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                request.logResponse(response);
                // The JSON is turned back into a string because DetalleProximaParada parses from
                // text.
                showStopDetails(response.toString());
            }
        });

        request.setErrorListener(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                request.logError(error);

                showLoadError();
            }
        });

        // Tagged with logTag so that onStop and onDestroy can cancel it.
        request.sendGetRequest(context, logTag, true);
    }

    /**
     * Shows the error message when an error has occurred.
     */
    private void showLoadError() {

        // The progress is dismissed before the generic alert is shown.
        stopHandle.dismiss();
        UiHelper.getInstance().showGenericAlert(context);
    }

    /**
     * Bind views to code.
     */
    private void bindViews(View view) {

        ImageButton infoButton = view.findViewById(R.id.infoParada);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (puntosInteres == null) {
                    return;
                }

                if (puntosInteres.getLatitud() == null || (puntosInteres.getLatitud().equals(""))) {

                    return;
                }

                if (puntosInteres.getLongitud() == null || (puntosInteres.getLongitud().equals(""))) {

                    return;
                }

                Bundle params = new Bundle();
                params.putString("lat", puntosInteres.getLatitud());
                params.putString("lon", puntosInteres.getLongitud());
                ActivityMain.getInstance().openSection(ActivityMain.Section.iconografico, params);
            }
        });

        /* The stop name and logo. */
        stopName = view.findViewById(R.id.parada_id);
        stopImage = view.findViewById(R.id.logo);

        // The line panel and the POI panel bind to the same R.id.line_view container, with this
        // fragment receiving selections through onItemSelected.
        stopHelper.bindLineView(view.findViewById(R.id.line_view), context, this);

        stopHelper.loadLines(null, false);

        stopHelper.bindPoiView(view.findViewById(R.id.line_view), context, this);
    }

    /**
     * Shows the next stop details how came from the server.
     */
    private void showStopDetails(String data) {
        // The progress is dismissed first, so it closes even when the parsing below finds no stop.
        stopHandle.dismiss();
        Respuesta parada = Convert_lineasjson2lineas.DetalleProximaParada(data);

        // The panel receives its parse of the response before the null checks, so it is updated
        // even when no stop is present.
        stopHelper.setResponse(
                Convert_lineasjson2lineas.DetalleProximaParada(data));

        if (parada == null) {
            return;
        }

        Parada currentParada = parada.getParada();

        if (currentParada == null) {
            return;
        }

        // The flag is drawn from the stop's commercial code and the selected line's color; when it
        // is null the previous image stays.
        Bitmap bmp = FlagBitmapCache.getInstance()
                .createFlagBitmap(context,
                        currentParada.getPComercial(),
                        selectedLinea.color,
                        true);

        if (bmp != null) {
            stopImage.setImageBitmap(bmp);
        }

        // The stop's name from the response replaces the shown text.
        stopName.setText(currentParada.getNombre());
    }

    /**
     * Reinflates the entire layout. This method is intended to be used when the
     * device orientation changes to reflect the changes in the view change.
     */
    private void reinflateLayout(LayoutInflater layoutInflater, ViewGroup container) {
        // The old children are removed, the layout is inflated straight into the container, and
        // the views and panels are bound again.
        container.removeAllViewsInLayout();
        View stopView = layoutInflater.inflate(R.layout.fragment_nextstop, container);
        bindViews(stopView);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancelar solicitudes pendientes. A cancelled request calls neither listener, so its
        // progress is dismissed here.
        stopHandle.dismiss();
        RequestQueueHolder.getInstance(context)
                .cancelRequests(logTag);
    }
}
