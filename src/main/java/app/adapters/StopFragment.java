/*
 * Shows the vehicles near a selected transit stop, refreshes them on a countdown, and shows the
 * stop's point-of-interest details. onCreateView reads the stop and line ids from the arguments,
 * builds the ProgressCountdown and TransitPanelController, and then bindViews wires the list, the
 * panel and the buttons. Selecting a stop in onItemSelected cancels the tagged requests and
 * reloads the vehicles through loadVehicles, parseVehicles and finishLoading. It also requests the
 * points of interest 500 ms later. The loading flag makes refresh ticks skip while a vehicle load
 * is running; finishLoading releases it and restarts the countdown, and the lifecycle methods
 * pause, cancel or stop the countdown and requests.
 */
package app.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.lineasjson.obtenerlineasdetalleparada.PuntosDeInteres;
import com.taltaro.cityss.util.AnalyticsTracker;
import com.taltaro.cityss.util.ProgressCountdown;
import com.taltaro.cityss.util.TransitPanelController;

import app.network.ApiEndpoints;
import app.network.RequestQueueHolder;
import app.network.VolleyRequestSender;
import app.nearby.MarkerInfo;
import app.nearby.NearbyVehicle;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Description: This Fragment show the vehicles that are near a stop and also show if there are a
 * poi near of a stop.
 */
public class StopFragment extends Fragment
        implements TransitPanelController.SelectionListener,
        VehicleSelectedListener {
    private FragmentActivity activity;
    private Context context;

    /**
     * Set from System.currentTimeMillis in finishLoading and passed to AnalyticsTracker.show; it
     * stays null until the first load finishes.
     */
    private Long lastUpdate;

    /* Recycler. */
    private ItineraryAdapter adapter;
    /**
     * Static, so it is shared by every instance of this fragment and survives view recreation;
     * only onItemSelected sets it, and refreshTask and the map buttons read it.
     */
    private static MarkerInfo currentParada;

    /* Progress bar, loading and refresh handling. */
    private ProgressBar progressBar;
    private ProgressBar loadingBar;
    /**
     * Created in onCreateView to run refreshTask every refreshIntervalSeconds; stop selection,
     * onPause and onStop cancel it, and finishLoading restarts it after each load.
     */
    private ProgressCountdown refresher;
    private final long refreshIntervalSeconds = 10;
    private TransitPanelController stopHelper;

    /**
     * True from the moment refreshTask starts a load until finishLoading runs on the UI thread or
     * a new stop selection resets it; refreshTask skips its tick while it is set.
     */
    private boolean loading = false;
    /**
     * Set in onPause and cleared in onResume; onResume restarts the refresher only when this is
     * set, and refreshTask skips its ticks meanwhile.
     */
    private boolean paused = false;

    private PuntosDeInteres puntosInteres;
    /**
     * Read from the "paradaID" argument, replaced on each stop selection, and written back to the
     * arguments in onPause so a recreated view loads the same stop.
     */
    private String paradaId;
    private String lineaId;

    /* Request tags. */
    private final String vehiclesTag = "Vehiculos";
    /**
     * Requests are sent with these tags so that each group can be cancelled on its own through
     * RequestQueueHolder.cancelRequests.
     */
    private final String puntosTag = "PuntosInteres";
    /**
     * Runs on the main looper; it holds the delayed hideLoadingTask so the task can be removed
     * when the stop changes again or the fragment is destroyed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Helper data container.
     */
    private final ArrayList vehicles = new ArrayList();

    /**
     * Switches only between GONE and VISIBLE and returns early when the bar is already in the
     * target state. For example, a true flag with the bar VISIBLE changes nothing, and an
     * INVISIBLE bar is left as it is for both flags.
     */
    private void setProgressVisible(boolean flag) {
        int targetVisibility;
        if (flag) {
            if (progressBar.getVisibility() != View.GONE)
                return;
            targetVisibility = View.VISIBLE;
        } else {
            if (progressBar.getVisibility() != View.VISIBLE)
                return;
            targetVisibility = View.GONE;
        }
        progressBar.setVisibility(targetVisibility);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the request queue, inflater, adapter, drawables and toasts used later.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The countdown stops first so that no tick starts a new vehicle request after the
        // cancellations below.
        if (refresher != null) {
            refresher.stop();
        }

        if (stopHelper != null) {
            stopHelper.clearListener();
        }

        // Drops a pending delayed POI load so loadPuntosInteres does not run after destroy.
        handler.removeCallbacks(hideLoadingTask);
        // Detener solicitudes de vehiculos.
        RequestQueueHolder.getInstance(context)
                .cancelRequests(vehiclesTag);

        // request para los puntos de interés.
        RequestQueueHolder.getInstance(context)
                .cancelRequests(puntosTag);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The fragment's root view is rebuilt in place, so the new layout is applied without
        // recreating the fragment.
        final ViewGroup container = (ViewGroup) getView();
        if (container != null) {
            reinflateLayout(layoutInflater, container);
        }
    }

    /**
     * Bind views to code.
     */
    private void bindViews(View view) {

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // The tint is applied only while the fragment is attached; SRC_IN paints the indeterminate
        // spinner white.
        Context hostContext = getContext();
        if (hostContext != null) {
            int white = ContextCompat.getColor(hostContext, android.R.color.white);
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(white, BlendModeCompat.SRC_IN));
        }

        // Progress bar que se activa cuando se da click a una nueva parada, mientras carga los
        // puntos de interés.
        loadingBar = view.findViewById(R.id.loadingBar);

        setProgressVisible(true);

        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        DividerItemDecoration itemDecoration =
                new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        Drawable divider =
                ContextCompat.getDrawable(context, R.drawable.listdivider);
        if (divider != null) {
            itemDecoration.setDrawable(divider);
        }
        recyclerView.addItemDecoration(itemDecoration);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given the shared vehicles list and this fragment as its
        // VehicleSelectedListener, so a tapped row reaches onVehicleSelected.
        adapter = new ItineraryAdapter(context, vehicles,
                StopFragment.this);
        recyclerView.setAdapter(adapter);

        // Both the stop panel and the POI panel bind to the same R.id.stop_view container with
        // this fragment as SelectionListener, so selections come back through onItemSelected;
        // stopHelper must already exist, which onCreateView ensures.
        stopHelper.bindStopView(view.findViewById(R.id.stop_view), context, this);
        stopHelper.bindPoiView(view.findViewById(R.id.stop_view), context, this);
        stopHelper.loadStops(lineaId, paradaId);

        /* Para indicar puntos de interés cercano. */
        ImageButton infoButton = view.findViewById(R.id.infoParada);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing opens until a POI has been selected and both its coordinates are
                // non-null and non-empty.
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
                // The POI coordinates pass on unchanged as strings under "lat" and "lon" to the
                // iconografico section.
                params.putString("lat", puntosInteres.getLatitud());
                params.putString("lon", puntosInteres.getLongitud());
                ActivityMain.getInstance().openSection(ActivityMain.Section.iconografico, params);
            }
        });

        /* Para llevar la parada seleccionada a screen de mapa. */
        LinearLayout focusWorld = view.findViewById(R.id.mostrarParada);
        focusWorld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (currentParada == null) {
                    return;
                }

                // A stop without coordinates (latitude or longitude 0.0) is not shown on the map.
                if (!(currentParada.latitude != 0.0) || !(currentParada.longitude != 0.0)) {

                    return;
                }

                Bundle params = new Bundle();
                // The stop's double coordinates become strings here to match the keys the POI
                // button uses.
                params.putString("lat", String.valueOf(currentParada.latitude));
                params.putString("lon", String.valueOf(currentParada.longitude));
                ActivityMain.getInstance().openSection(ActivityMain.Section.iconografico, params);
            }
        });

        /* Para llevar la parada seleccionada a streetview. */
        LinearLayout focusStreet = view.findViewById(R.id.mostrarParadaSt);
        focusStreet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (currentParada == null) {
                    return;
                }

                // Street view takes the raw doubles under its own keys and, unlike the map button,
                // does not reject zero coordinates.
                Bundle params = new Bundle();
                params.putDouble("street_view_lat", currentParada.latitude);
                params.putDouble("street_view_lon", currentParada.longitude);
                ActivityMain.getInstance().openSection(ActivityMain.Section.streetView, params);
            }
        });
    }

    /**
     * Updates the adapter.
     */
    private void updateAdapter() {
        // The placeholder stays in the list until the next clear in parseVehicles, showLoadError
        // or a stop selection, so a later call does not add a second one.
        if (vehicles.size() == 0) {
            //if there are no vehicles show at least one empty result
            vehicles.add(new NearbyVehicle());
        }
        adapter.notifyDataSetChanged();
    }

    private void showNextStop(String data) {

        // The POI response is parsed with DetalleProximaParada and the result goes to the stop
        // panel.
        stopHelper.setResponse(Convert_lineasjson2lineas.DetalleProximaParada(data));
    }

    /* When a new vehicle is selected. */
    @Override
    public void onVehicleSelected(NearbyVehicle vehicle) {
        // Actualizar analitico de bus seleccionado.
        if (vehicle != null) {

            // Analytics open only for a vehicle with a non-empty display name, titled "Bus: " plus
            // that name, and busCallback runs when they finish.
            if (vehicle.displayName != null) {

                if (!(vehicle.displayName.isEmpty())) {

                    AnalyticsTracker.getInstance().show(
                            vehicle,
                            lastUpdate,
                            busCallback,
                            "Bus: " + vehicle.displayName,
                            ActivityMain.getInstance());
                }
            }
        }
    }

    /**
     * When the analytics view finishes, the vehicles are reloaded at once instead of waiting for
     * the next tick.
     */
    private final AnalyticsTracker.AnalyticsCallback busCallback = new AnalyticsTracker.AnalyticsCallback() {

        @Override
        public void onFinished() {
            /* Refresh the stop data immediately. */
            refreshStopData();
        }
    };

    /**
     * Restarts the refresher so the vehicles are requested again.
     */
    private void refreshStopData() {
        ProgressCountdown countdown = refresher;
        // Clears the stopped flag before start so the restart is not skipped.
        countdown.stopped = false;
        countdown.start(true, false);
    }

    /**
     * Hace la solicitud para el detalle de la parada seleccionada.
     */
    private void loadPuntosInteres() {

        // The device language code, such as "es", is sent so the POI text comes back in that
        // language.
        String language = Locale.getDefault().getLanguage();
        String endpoint = ApiEndpoints.getPointsOfInterestUrl(lineaId, paradaId, language);

        final VolleyRequestSender request = new VolleyRequestSender(endpoint);

        request.setListener(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // The loading bar is hidden on success and on error, so it does not stay visible
                // after the request ends.
                request.logResponse(response);

                showNextStop(response.toString());
                loadingBar.setVisibility(View.GONE);
            }
        });

        request.setErrorListener(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                request.logError(error);
                loadingBar.setVisibility(View.GONE);
            }
        });

        // The puntosTag tag lets a new stop selection or onDestroy cancel this request.
        request.sendGetRequest(context, puntosTag, true);
    }

    /**
     * Despite its name, this task starts the POI request; onItemSelected posts it with a 500 ms
     * delay.
     */
    private final Runnable hideLoadingTask = new Runnable() {

        @Override
        public void run() {
            loadPuntosInteres();
        }
    };

    /* Cuando se selecciona una parada o un punto de interés. */
    @Override
    public void onItemSelected(TransitPanelController.ItemType type, Object item, boolean countTowardsLimit) {

        switch (type) {

            case Parada: {
                if (item instanceof MarkerInfo) {
                    currentParada = (MarkerInfo) item;
                    if (currentParada == null) {
                        return;
                    }

                    // The new stop id replaces paradaId so later POI requests and onPause use it.
                    paradaId = currentParada.id;

                    // Any POI request still pending for the previous stop is dropped.
                    RequestQueueHolder.getInstance(context)
                            .cancelRequests(puntosTag);

                    // Detener request de vehiculos por parada. A cancelled request never calls
                    // finishLoading, so loading is released here.
                    RequestQueueHolder.getInstance(context)
                            .cancelRequests(vehiclesTag);
                    loading = false;

                    // Detener refresher.
                    refresher.cancelTimer(false);

                    // With countTowardsLimit the list is cleared and reloaded at once with the
                    // spinner shown; otherwise the spinner hides and the refresher starts again.
                    if (countTowardsLimit) {
                        vehicles.clear();
                        setProgressVisible(true);
                        loadVehicles(currentParada.id);
                    } else {
                        setProgressVisible(false);
                        refresher.start(true, true);
                    }

                    // The old POI details are cleared and the loading bar is shown until
                    // loadPuntosInteres gets a response or an error.
                    stopHelper.clearPoi();
                    if (loadingBar.getVisibility() == View.GONE) {
                        loadingBar.setVisibility(View.VISIBLE);
                    }

                    // Removing first means quick successive selections make only one POI request,
                    // for the last stop. For example, taps 200 ms apart leave only the second
                    // post, which runs 500 ms after the second tap.
                    handler.removeCallbacks(hideLoadingTask);
                    handler.postDelayed(hideLoadingTask, 500);
                }
                break;
            }

            case PuntosInteres: {
                // The POI is stored for the info button and is replaced by each later POI
                // selection.
                if (item instanceof PuntosDeInteres)
                    puntosInteres = (PuntosDeInteres) item;
                break;
            }

            default:
                break;
        }
    }

    /**
     * Does the refresh requests for the vehicles.
     */
    private final Runnable refreshTask = new Runnable() {

        @Override
        public void run() {

            if (paused || loading) {
                return;
            }

            // Set before posting to the UI thread, so a second tick that arrives before the posted
            // runnable runs does not queue another load.
            loading = true;

            /* Full refresh - inform the user. */
            try {
                if (activity == null) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Loading bar.
                        setProgressVisible(true);
                        RequestQueueHolder.getInstance(context)
                                .cancelRequests(vehiclesTag);
                        // Reads the static currentParada chosen by the last stop selection.
                        loadVehicles(currentParada.id);
                    }
                });
            } catch (Exception e) {

                // A failure here releases loading and restarts the countdown through
                // finishLoading.
                finishLoading();
            }
        }
    };

    /**
     * Reinflates the entire layout. This method is intended to be used when the
     * device orientation changes to reflect the changes in the view change.
     */
    private void reinflateLayout(LayoutInflater layoutInflater, ViewGroup container) {
        // The old children are dropped, the layout is inflated straight into the container, and
        // bindViews attaches a new adapter to the same vehicles list.
        container.removeAllViewsInLayout();
        View stopView = layoutInflater.inflate(R.layout.fragment_detallelinea, container);
        bindViews(stopView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_detallelinea, container, false);

        // Parada y linea recibidas como argumentos.
        Bundle paradaInput = getArguments();

        if (paradaInput != null) {
            // Both ids are null when no arguments were given; bindViews passes them to loadStops.
            paradaId = paradaInput.getString("paradaID", null);
            lineaId = paradaInput.getString("lineaID", null);
        }

        // Refresco periódico de los vehiculos.
        refresher = new ProgressCountdown(null, refreshIntervalSeconds, refreshTask);
        // Must exist before bindViews, which binds the panels through it.
        stopHelper = new TransitPanelController();

        bindViews(view);
        return view;
    }

    /* When the fragment pauses, save the selected stop and stop the refresher. */
    @Override
    public void onPause() {
        super.onPause();
        if(getArguments() != null) {
            // Saves the last selected stop into the arguments, so that onCreateView reads that
            // stop when the view is rebuilt.
            getArguments().putString("paradaID", paradaId);
        }
        paused = true;
        if (refresher != null) {
            refresher.cancelTimer(false);
        }
    }

    public void onResume() {
        super.onResume();

        // Updates the host activity's section and title for this screen.
        ActivityMain.getInstance().updateForSection(ActivityMain.Section.proxGuagua, getString(R.string.select_your_bus_alt));
        // Restarts the countdown only after a real pause, not on the first resume.
        if (paused && refresher != null) {
            refresher.start(true, true);
        }

        paused = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        if (refresher != null)
            refresher.cancel();
    }

    /**
     * Requests the vehicles near the given stop.
     */
    private void loadVehicles(String paradaChanged) {

        // Cancelar si se esta haciendo un request simultaneo.
        RequestQueueHolder.getInstance(context)
                .cancelRequests(vehiclesTag);

        // "NULO" is passed for both of the other URL parameters; only the stop id varies.
        String data = ApiEndpoints.getNearbyVehiclesConcessionUrl(paradaChanged, "NULO", "NULO");

        final VolleyRequestSender request = new VolleyRequestSender(data);
        request.setListener(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                request.logResponse(response);

                // A null response takes the same path as a failed request: error, then
                // finishLoading.
                if (response == null) {
                    showLoadError();
                    finishLoading();
                } else {
                    parseVehicles(response.toString());
                }
            }
        });

        request.setErrorListener(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                request.logError(error);

                showLoadError();
                finishLoading();
            }
        });

        // The vehiclesTag tag lets stop changes, refresh ticks and onDestroy cancel this request.
        request.sendGetRequest(context, vehiclesTag, true);
    }

    /* Update the UI with new content. */
    private void finishLoading() {
        // The UI updates run on the UI thread in a fixed order: hide the spinner, stamp
        // lastUpdate, refresh the list (adding the placeholder if empty), release loading, and
        // restart the countdown last so the next tick can load again.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    setProgressVisible(false);

                    lastUpdate = System.currentTimeMillis();

                    // After data is displayed, reset timer.
                    updateAdapter();

                    loading = false;
                    refresher.start(false, false);
                }
            });
        }
    }

    /**
     * Parses the vehicle output and adds it to the adapter for display.
     */
    private void parseVehicles(String data) {

        /* Remove and reset data. */
        vehicles.clear();

        // A null result means parsing failed; the error is shown and loading is released, as for
        // a failed request.
        ArrayList parada = Convert_lineasjson2lineas.VehiculosCercanos2(data);

        // A null result means parsing failed; the error is shown and loading is released, as for a
        // failed request.
        if (parada == null) {
            showLoadError();
            finishLoading();
            return;
        }

        this.vehicles.addAll(parada);

        finishLoading();
    }

    /**
     * Shows when an error has occured.
     */
    private void showLoadError() {

        // Hides the spinner and leaves one placeholder row before the toast; the caller's
        // finishLoading then finds the list non-empty and adds no second placeholder.
        setProgressVisible(false);
        vehicles.clear();
        updateAdapter();
        Toast.makeText(context, R.string.parsing_error, Toast.LENGTH_SHORT).show();
    }
}
