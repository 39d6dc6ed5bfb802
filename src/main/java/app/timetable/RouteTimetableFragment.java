/*
 * Shows a line's departure times for a chosen stop in a 4-column grid, and details of a walking
 * route. TransitPanelController handles picking and reports lines, stops and routes to
 * onItemSelected. Picking a line or stop fetches that line's timetable over Volley once and caches
 * it by line id. populateTimes then fills the shared items list from the cache for the selected
 * stop. The walking-route list is fetched while the controller has none and until one fetch
 * succeeds, and fixed request tags let newer requests and onDestroy cancel older ones.
 */
package app.timetable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltaro.cityss.CityData;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.lineasjson.obtenerrutasapie.Horarios;
import com.taltaro.cityss.util.TransitPanelController;
import com.taltaro.cityss.util.UiHelper;

import app.nearby.MarkerInfo;
import app.network.ApiEndpoints;
import app.network.RequestQueueHolder;
import app.network.VolleyRequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class RouteTimetableFragment extends Fragment implements TransitPanelController.SelectionListener {

    private Context context;

    private ProgressBar loadingBar;
    private ProgressBar routesLoadingBar;
    /**
     * Volley tags: cancelling by tag drops a pending timetable or route request before a new one
     * is sent, and both are cancelled in onDestroy.
     */
    private final String horariosKey = "horarios";
    private final String rutasKey = "rutas";

    /**
     * Maps a line id to that line's parsed timetable list; a line with a cached entry is never
     * requested again.
     */
    private final HashMap cache = new HashMap<>();
    /**
     * Grid cells in row order, shared by reference with TimetableAdapter.
     */
    private final ArrayList<String> items  = new ArrayList<>();
    private TimetableAdapter adapter;
    private TransitPanelController selectionHelper;

    private CityData.Line selectedLine;
    private MarkerInfo selectedStop;

    private Horarios routeInfo;
    private AppCompatTextView nodeText;
    private AppCompatTextView durationText;
    private AppCompatTextView stopsText;
    private AppCompatTextView descriptionText;
    private ImageButton mapButton;
    /**
     * Set only after a successful route fetch; a failed fetch leaves it false, so a later
     * selection tries again.
     */
    private boolean routesLoaded = false;

    /**
     * Clears the grid first, so an uncached line or a stop with no entry shows empty, then lays
     * out the matching stop's times.
     */
    private void populateTimes() {
        items.clear();
        adapter.notifyDataSetChanged();
        if(selectedStop != null) {
            if (cache.containsKey(selectedLine.lineId)) {
                ArrayList lineHorarios = (ArrayList) cache.get(selectedLine.lineId);
                if (lineHorarios != null) {
                    for (Object object : lineHorarios) {
                        com.taltaro.cityss.lineasjson.obtenerhorariosUI.Horarios horario = (com.taltaro.cityss.lineasjson.obtenerhorariosUI.Horarios) object;
                        if (horario.getNodo().equals(selectedStop.id)) {
                            // Rows are the time count divided by 4, rounded up: 10 times give 3
                            // rows.
                            int rows = horario.getHora().size() / 4;
                            if ((horario.getHora().size() % 4) != 0) {
                                rows++;
                            }
                            // fill the 4-column grid column by column, padding with empty cells
                            for (int i = 0; i < rows; i++) {
                                for (int a = 0; a < 4; a++) {
                                    // Cell (row i, column a) takes index a*rows+i, so times read
                                    // down each column. With 10 times and 3 rows, row 0 holds
                                    // indexes 0, 3, 6 and 9, and row 2 holds 2, 5 and 8 followed
                                    // by an empty cell.
                                    int horaIndex = a * rows + i;
                                    if (horaIndex > horario.getHora().size() - 1) {
                                        items.add("");
                                    } else {
                                        items.add(horario.getHora().get(horaIndex));
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // Only the first timetable entry for the stop is used.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches one line's timetable in the device language; the loading bar stays shown until a
     * response or an error arrives.
     */
    private void requestHorarios(final String lineId) {
        loadingBar.setVisibility(View.VISIBLE);
        String Url = ApiEndpoints.getTimetableUrl(lineId, Locale.getDefault().getLanguage());

        final VolleyRequestSender request = new VolleyRequestSender(Url);
        request.setListener(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONObject json = (JSONObject) response;
                request.logResponse(json);
                onHorariosResponse(json.toString(), lineId);
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                request.logError(error);
                onHorariosError();
            }
        });
        request.sendGetRequest(context, horariosKey, true);
    }

    private void requestRutas() {
        // Cancels any route fetch still pending, so only one runs at a time.
        RequestQueueHolder.getInstance(context).cancelRequests(rutasKey);
        routesLoadingBar.setVisibility(View.VISIBLE);
        String Url = ApiEndpoints.getWalkingRoutesTimetableUrl(Locale.getDefault().getLanguage());

        final VolleyRequestSender request = new VolleyRequestSender(Url);
        request.setListener(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONObject json = (JSONObject) response;
                request.logResponse(json);
                onRutasResponse(json.toString());
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                request.logError(error);
                onRutasError();
            }
        });
        request.sendGetRequest(context, rutasKey, true);
    }

    private void onHorariosError() {
        loadingBar.setVisibility(View.INVISIBLE);
        // Timetable failures alert the user, while route failures only hide their bar.
        UiHelper.getInstance().showGenericAlert(context);
    }

    private void onRutasError() {
        routesLoadingBar.setVisibility(View.GONE);
    }

    private void onHorariosResponse(String responseString, String lineId) {
        loadingBar.setVisibility(View.INVISIBLE);
        // Parses the timetable from the response text and replaces any cached entry for that line.
        ArrayList horarios = Convert_lineasjson2lineas.HorariosUI(responseString);
        // Stored under the line the request was for, even if another line was selected since.
        cache.put(lineId, horarios);
        populateTimes();
        // The route list is first requested after a timetable arrives, if the controller has none
        // and no earlier fetch succeeded.
        if(selectionHelper.hasNoRoutes() && !routesLoaded) {
            requestRutas();
        }
    }

    private void onRutasResponse(String responseString) {
        routesLoadingBar.setVisibility(View.GONE);
        ArrayList rutas = Convert_lineasjson2lineas.RutasAPie(responseString);
        selectionHelper.setRoutes(rutas);
        routesLoaded = true;
    }


    @Override
    public void onItemSelected(TransitPanelController.ItemType itemType, Object item, boolean loadData) {
        switch (itemType) {
            case Linea:
                if(item instanceof CityData.Line) {
                    selectedLine = (CityData.Line) item;
                    // Picking a line reloads its stops in the controller. The timetable is fetched
                    // only when loadData is set and the line is not cached, after cancelling any
                    // pending timetable request.
                    selectionHelper.loadStops(selectedLine.lineId, null);
                    if(loadData && !cache.containsKey(selectedLine.lineId)) {
                        RequestQueueHolder.getInstance(context).cancelRequests(horariosKey);
                        requestHorarios(selectedLine.lineId);
                    }
                }
                break;
            case Parada:
                if(item instanceof MarkerInfo) {
                    selectedStop = (MarkerInfo) item;
                    // Reads selectedLine, so a line must be picked before any stop; a cached line
                    // fills the grid at once.
                    if (cache.containsKey(selectedLine.lineId)) {
                        populateTimes();
                    } else if (loadData) {
                        RequestQueueHolder.getInstance(context).cancelRequests(horariosKey);
                        requestHorarios(selectedLine.lineId);
                    }
                }
                // Stop selection is the other place that starts the route fetch, here only when
                // loadData is set.
                if(selectionHelper.hasNoRoutes() && !routesLoaded && loadData) {
                    requestRutas();
                }
                break;
            case Ruta:
                if(item instanceof Horarios) {
                    routeInfo = (Horarios) item;
                    nodeText.setText(routeInfo.getNodo());
                    durationText.setText(routeInfo.getDuracion());
                    stopsText.setText(routeInfo.getRecorrido());
                    descriptionText.setText(routeInfo.getDescripcion());
                    // The map button is offered only when the route has both origin coordinates as
                    // non-empty text.
                    if (routeInfo.getLat_origen() != null && !routeInfo.getLat_origen().isEmpty()
                            && routeInfo.getLon_origen() != null && !routeInfo.getLon_origen().isEmpty()) {
                        mapButton.setEnabled(true);
                        mapButton.setVisibility(View.VISIBLE);
                    } else {
                        mapButton.setEnabled(false);
                        mapButton.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    public void onAttach(@NonNull Context ctx) {
        super.onAttach(ctx);
        // Kept from onAttach for the adapter, requests and helpers created later.
        context = ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_fragment_horarios, container, false);

        loadingBar = root.findViewById(R.id.loadingBar);
        // Starts visible; only a timetable response or error hides it.
        loadingBar.setVisibility(View.VISIBLE);
        Context nullableContext = getContext();
        if (nullableContext != null) {
            Drawable wrapped = loadingBar.getIndeterminateDrawable();
            // Tints the spinner white with a SRC_IN colour filter on its indeterminate drawable.
            wrapped.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(nullableContext, android.R.color.white), BlendModeCompat.SRC_IN));
        }

        routesLoadingBar = root.findViewById(R.id.routesLoadingBar);
        routesLoadingBar.setVisibility(View.GONE);
        if (nullableContext != null) {
            Drawable wrapped = routesLoadingBar.getIndeterminateDrawable();
            wrapped.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(nullableContext, android.R.color.white), BlendModeCompat.SRC_IN));
        }

        nodeText = root.findViewById(R.id.horaTxtRouteName);
        durationText = root.findViewById(R.id.horaTxtTime);
        stopsText = root.findViewById(R.id.horaTxtStops);
        descriptionText = root.findViewById(R.id.horaTxtRouteDescription);
        mapButton = root.findViewById(R.id.horaRouteLocaliceMap);
        mapButton.setVisibility(View.GONE);
        mapButton.setEnabled(false);
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (routeInfo == null) {
                    return;
                }
                // Checks the coordinates again at click time, then opens the iconografico section
                // with them as lat and lon strings.
                if (routeInfo.getLat_origen() != null && !routeInfo.getLat_origen().equals("") && routeInfo.getLon_origen() != null && !routeInfo.getLon_origen().equals("")) {
                    Bundle data = new Bundle();
                    data.putString("lat", routeInfo.getLat_origen());
                    data.putString("lon", routeInfo.getLon_origen());
                    ActivityMain.getInstance().openSection(ActivityMain.Section.iconografico, data);
                }
            }
        });

        RecyclerView recyclerView = root.findViewById(R.id.timetableRecyclerView);
        // Four columns, matching the column-by-column fill in populateTimes.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new HorizontalDividerDecoration(ContextCompat.getDrawable(context, R.drawable.timetable_divider) ) );
        // The adapter gets the items list itself, which populateTimes refills.
        recyclerView.setAdapter(adapter = new TimetableAdapter(items));

        selectionHelper = new TransitPanelController();
        selectionHelper.bindLineView(root.findViewById(R.id.content_directions), context, this);
        AppCompatTextView stopName = root.findViewById(R.id.horariosTxtStopNumber);
        ImageView previous = root.findViewById(R.id.horariosImgLeftArrow);
        ImageView next = root.findViewById(R.id.horariosImgRightArrow);
        ImageButton showListBtn = root.findViewById(R.id.horariosImgStopList);
        ImageButton favBtn = root.findViewById(R.id.horariosImgStopStar);
        // This fragment is the selection listener for the line, stop and route views alike.
        selectionHelper.bindStopViewWithWidgets(stopName, previous, next, showListBtn, favBtn, null, context, this);
        selectionHelper.loadLines(null, true);
        selectionHelper.bindRouteView(root.findViewById(R.id.content_directions), context, this);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (selectionHelper != null) {
            // Detaches this fragment from the controller and cancels both request tags, so Volley
            // delivers no response after destruction.
            selectionHelper.clearListener();
        }
        RequestQueueHolder.getInstance(context).cancelRequests(rutasKey);
        RequestQueueHolder.getInstance(context).cancelRequests(horariosKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates the main activity for the horarios section on each resume.
        ActivityMain.getInstance().updateForSection(ActivityMain.Section.horarios, getString(R.string.menu_horarios));
    }
}
