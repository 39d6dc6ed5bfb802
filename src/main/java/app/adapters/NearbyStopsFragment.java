/*
 * Shows the stops of one transit line as a list and refreshes each stop every thirty seconds with
 * the vehicles near it. A main-thread poll sends a request for the selected line, passing the
 * device location when one is known. The reply is stored in a static map keyed by stop number, and
 * the rows are then rebuilt from the line's markers merged with that map. A `loading` flag keeps
 * to one request at a time, and the poll is started on resume or when a line is picked and stopped
 * on pause. The panel controller reports line choices back through `onItemSelected`.
 */
package app.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltaro.cityss.CityData;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.lineasjson.JsonCityData;
import com.taltaro.cityss.lineasjson.obtenerparadasvehiculoscercanos.Vehiculo;
import com.taltaro.cityss.lineasjson.obtenervariantelinea.Parada;
import com.taltaro.cityss.util.LocationHelper;
import com.taltaro.cityss.util.TransitPanelController;

import app.network.ApiEndpoints;
import app.network.RequestQueueHolder;
import app.network.VolleyRequestSender;
import flag.FlagBitmapCache;
import map.MarkerData;
import permission.PermissionFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyStopsFragment extends PermissionFragment implements TransitPanelController.SelectionListener {

    /**
     * Shared by every instance of the fragment because it is static. `storeNearbyStops` fills it,
     * keyed by the stop number as a string, and `loadParadas` reads it by the marker's stop id.
     */
    private static final Map nearbyStops = new HashMap();
    private final int refreshIntervalMs = 30_000;
    /**
     * Tags each request so that `cancelRequests` drops only the requests this fragment sent.
     */
    private final String fragmentTag = getClass().getName();
    /**
     * The adapter holds this same list object, so `loadParadas` changes it in place and
     * `notifyDataSetChanged` then redraws the rows.
     */
    private final ArrayList paradas = new ArrayList();
    private final String stateKeyLinea = "fragmentEscogeParadaTabbed_linea";
    private ParadaAdapter adapter;
    private ListView listView;
    private ProgressBar progressBar;
    private Context context;
    private TransitPanelController controller;
    private CityData.Line lineInfo;
    private String lineaId;
    /**
     * True from the moment a request is sent until `storeNearbyStops` runs. While it is true the
     * poll skips sending, so two requests never overlap.
     */
    private boolean loading = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Periodically requests the vehicles near the stops of the selected line
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // The poll always schedules its next run, even when it sends nothing because no line
            // is chosen or a request is still open.
            if (lineInfo != null && !loading) {
                Location location = LocationHelper.getInstance().getLocation();
                if (location != null) {
                    requestNearbyStops(lineInfo.lineId, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                } else {
                    // With no location fix the request still goes out, with no coordinates, so the
                    // vehicle data keeps updating.
                    requestNearbyStops(lineInfo.lineId, null, null);
                }
            }
            handler.postDelayed(this, refreshIntervalMs);
        }
    };
    /**
     * These three formats are read from resources in `onCreateView`, before any reply can reach
     * `vehicleLabel`.
     */
    private String formatBusTime;
    private String formatBusId;
    private String formatBusMinutes;

    /**
     * Redraws the rows from whatever is still in `nearbyStops`, so the list stays filled while the
     * error toast shows.
     */
    private void showLoadError() {
        if (lineInfo != null) {
            refreshList(lineInfo.lineId);
        }
        Toast.makeText(context, R.string.errorcargarparadas, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resets `loading` because a request cancelled in `onStop` never reaches `storeNearbyStops`,
     * which would leave the flag set. Removing the pending callback first keeps a second copy of
     * the poll from running.
     */
    private void startPolling() {
        loading = false;
        handler.removeCallbacks(pollRunnable);
        handler.post(pollRunnable);
    }

    /**
     * Makes the bus icon visible and repeats the blink animation until `stopBlinking` clears it.
     */
    private void startBlinking(final ImageView view) {
        view.setVisibility(View.VISIBLE);
        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.blink);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {

            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }
        });
        view.startAnimation(animation);
    }

    private void stopBlinking(final ImageView view) {
        view.setVisibility(View.GONE);
        view.clearAnimation();
    }

    /**
     * Builds one `Parada` row for each marker of the line named by `key`. Names come from
     * `CityData.stopJson` in the device language, and the live state comes from `nearbyStops`.
     * Returns with the list unchanged when the line has no markers.
     */
    private void loadParadas(final String key) throws org.json.JSONException {

        int i;
        String stopId;
        JSONObject stops;
        String language;
        Parada item;

        HashMap<Integer, MarkerData.MarkerIcon> marcadores = MarkerData.getMarkersByKey(context, key);
        if (marcadores == null) {
            return;
        }
        MarkerData.MarkerIcon marker;
        language = Locale.getDefault().getLanguage();

        // Compared with each vehicle's concession below, so only a vehicle serving this line can
        // set a row's status text.
        int codigoLinea = Integer.parseInt(lineInfo.lineId);
        // Markers are keyed 1..size and fill the rows in order; a missing key is skipped, and the
        // rows after it then hold the next markers one position earlier.
        int row = 0;
        for (i = 1; i <= marcadores.size(); i++) {
            marker = marcadores.get(i);
            if (marker == null) {
                continue;
            }

            item = new Parada();
            stopId = marker.stopId;

            // A stop id that is empty or not a number leaves the row's stop id unset, and the row
            // is still added.
            if (stopId != null && stopId.length() > 0) {
                try {
                    item.setIDParada(Integer.parseInt(stopId));
                } catch (Exception ex) {
                    String error = ex.getMessage();
                    Log.e("error", error != null ? error : "");
                }
            }
            item.setPComercial(marker.label);

            stops = CityData.stopJson.size() > 0 ? (JSONObject) CityData.stopJson.get(stopId) : null;
            if (stops != null) {
                JSONArray stopNames;
                // Picks the stop names for the current language; the first entry becomes the row's
                // name.
                stopNames = JsonCityData.getTextosIdioma(stops.getJSONArray("txt"), language);
                if (stopNames != null) {
                    item.setNombreParada(stopNames.getString(0));
                }
            }

            // These defaults hold when no nearby data exists for the stop: not nearby, no bus,
            // state 1 and no status text.
            item.setParadaCercana(0);
            item.setBus(0);
            item.setId_estado(1);
            item.setEstado(null);

            if (nearbyStops.size() != 0) {
                com.taltaro.cityss.lineasjson.obtenerparadasvehiculoscercanos.Parada localParada;
                localParada = (com.taltaro.cityss.lineasjson.obtenerparadasvehiculoscercanos.Parada) nearbyStops.get(stopId);
                if (localParada != null) {
                    item.setParadaCercana(localParada.getParadaCercana());
                    item.setBus(localParada.getBus());
                    item.setId_estado(localParada.getId_estado());
                    // A state of 0 carries the server's status text. The vehicle label below
                    // replaces it when a vehicle of this line is found.
                    if (localParada.getId_estado() != null && localParada.getId_estado() == 0) {
                        item.setEstado(localParada.getEstado());
                    }

                    if (localParada.getVehiculo() != null && !localParada.getVehiculo().isEmpty()) {
                        for (Vehiculo vehicle : localParada.getVehiculo()) {
                            // Only the first vehicle whose concession equals the line code is
                            // labelled.
                            if (vehicle.getConcesion() == codigoLinea) {
                                item.setEstado(vehicleLabel(vehicle));
                                break;
                            }
                        }
                    }
                }
            }

            if (context != null) {
                // A stop with state 0 gets a flag drawn in the state color. For example, a color
                // int of 0xFF112233 gives the string "#ff112233". All other stops use the line's
                // own color.
                if (item.getId_estado() != null && item.getId_estado() == 0) {
                    item.imagen = FlagBitmapCache.getInstance().createFlagBitmap(context, item.getPComercial(), "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.statecolor)), false);
                } else {
                    item.imagen = FlagBitmapCache.getInstance().createFlagBitmap(context, item.getPComercial(), lineInfo.color, false);
                }
            }

            // Rows are overwritten in place by position so a refresh keeps the list length and
            // scroll state; a row is appended only when the list is shorter, as on the first load
            // after the list is cleared. Rows left over from a line with more stops are dropped.
            if (paradas.size() > row) {
                paradas.set(row, item);
            } else {
                paradas.add(item);
            }
            row++;
        }
        // Cuts off the rows from the last filled position to the end. If the list is already
        // exactly as long as the new stops, nothing is removed.
        paradas.subList(row, paradas.size()).clear();
    }

    /**
     * Shows the progress bar and sets `loading` before the request goes out. Both the reply path
     * and the error path end in `storeNearbyStops`, which clears the flag and redraws the list.
     */
    private void requestNearbyStops(String lineId, String lat, String lon) {
        progressBar.setVisibility(View.VISIBLE);
        loading = true;
        String language = Locale.getDefault().getLanguage();
        String url = ApiEndpoints.getNearbyVehiclesByStopUrl(lineId, lat, lon, language);
        VolleyRequestSender volleyRequestSender = new VolleyRequestSender(url);
        volleyRequestSender.setListener(new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        List<com.taltaro.cityss.lineasjson.obtenerparadasvehiculoscercanos.Parada> list = null;
                        try {
                            // If the reply cannot be parsed, `list` stays null, so
                            // `storeNearbyStops` empties the map after the error is shown.
                            list = (List) Convert_lineasjson2lineas.Convert2ParadasVehiculosCercanos(response.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            showLoadError();
                        }
                        storeNearbyStops(list);
                    }
                });
        volleyRequestSender.setErrorListener(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showLoadError();
                storeNearbyStops(null);
            }
        });
        // The tag sent here is the one that `onStop` and `onDestroy` cancel.
        volleyRequestSender.sendGetRequest(context, fragmentTag, true);
    }

    /**
     * Hides the progress bar before rebuilding the rows. A JSON error while reading the stop names
     * is only logged, and the list is left as it was.
     */
    private void refreshList(String lineId) {
        progressBar.setVisibility(View.GONE);
        try {
            loadParadas(lineId);
            adapter.notifyDataSetChanged();
            listView.invalidateViews();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the minutes from the part of the time before ':'. For example, a time of "5:30" gives
     * 5. A vehicle id of 0 shows only the minutes. When the minutes are 0, only the vehicle id is
     * shown. Otherwise both the id and the minutes are shown, and a time with no ':' shows the id
     * with empty minutes.
     */
    private String vehicleLabel(Vehiculo vehicle) {
        if (vehicle == null) {
            return null;
        }
        if (vehicle.getTiempo().contains(":")) {
            int minutes = Integer.parseInt(vehicle.getTiempo().split(":")[0]);
            String minutesText = String.valueOf(minutes);
            if (vehicle.getIdVehiculo() == 0) {
                return String.format(formatBusMinutes, minutesText);
            }
            if (minutes == 0) {
                return String.format(formatBusId, vehicle.getIdVehiculo().toString());
            }
            return String.format(formatBusTime, vehicle.getIdVehiculo().toString(), minutesText);
        }
        return String.format(formatBusTime, vehicle.getIdVehiculo().toString(), "");
    }

    /**
     * Replaces the whole map on each reply, so a stop missing from the reply loses its earlier
     * state. A null list, as sent by the error path, leaves the map empty. Entries with no stop
     * number are skipped.
     */
    private void storeNearbyStops(List response) {
        nearbyStops.clear();

        if (response != null) {
            for (Object likeEmbutir : response) {
                com.taltaro.cityss.lineasjson.obtenerparadasvehiculoscercanos.Parada parada = (com.taltaro.cityss.lineasjson.obtenerparadasvehiculoscercanos.Parada) likeEmbutir;
                if (parada.getNumero() != null) {
                    nearbyStops.put(parada.getNumero().toString(), parada);
                }
            }
        }
        // Cleared here so the next poll tick is free to send a new request.
        loading = false;
        if (lineInfo != null) {
            refreshList(lineInfo.lineId);
        }
    }

    @Override
    public void onItemSelected(TransitPanelController.ItemType type, Object item, boolean shouldClose) {
        // Only a line choice is handled; any other item type is ignored.
        if (type == TransitPanelController.ItemType.Linea && item instanceof CityData.Line) {
            lineInfo = (CityData.Line) item;
            lineaId = lineInfo.lineId;

            // When the panel closes, the old line's rows are cleared at once and a request for the
            // new line is sent straight away instead of waiting for the next tick.
            if (shouldClose) {
                paradas.clear();
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
                startPolling();
            }
        }
    }

    @Override
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles request code 100. It connects location only when the first result was granted
        // and both the fine and the coarse location permissions are now held.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationHelper.getInstance().connect(getActivity());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the toasts, the adapter, flag drawing and the request queue, which all need a
        // context.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_escoge_parada_tabbed, container, false);
        progressBar = view.findViewById(R.id.escogeparada_progress);
        final View panelBar = view.findViewById(R.id.top_header);
        formatBusTime = getString(R.string.autobustiempo);
        formatBusId = getString(R.string.autobusid);
        formatBusMinutes = getString(R.string.autobusminutes);
        // Starts on the line keyed "1". If there is no such line, it takes the first value the
        // map's iterator returns, so some line is shown before the user picks one.
        if (CityData.lines.size() > 0) {
            lineInfo = (CityData.Line) CityData.lines.get("1");

            if (lineInfo == null) {
                Object value = CityData.lines.values().iterator().next();
                lineInfo = (CityData.Line) value;
            }
        }
        listView = (ListView) view.findViewById(R.id.lasparadas_listview);
        adapter = new ParadaAdapter(context, paradas);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapter_view, View view,
                                    int position,
                                    long id) {
                // Taps are ignored while the list is empty, for example just after a line change
                // cleared it.
                if (adapter.getParadas() == null || adapter.getParadas().size() == 0) {
                    return;
                }
                if (position <= adapter.getParadas().size()) {
                    Parada parada = (Parada) adapter.getParadas().get(position);
                    Bundle bundle = new Bundle();
                    // Opens the next-bus section for the tapped stop, passing the line id and the
                    // stop id as strings.
                    bundle.putString("lineaID", lineInfo.lineId);
                    bundle.putString("paradaID", String.valueOf(parada.getIDParada()));
                    ActivityMain.getInstance().openSection(ActivityMain.Section.proxGuagua, bundle);
                }
            }
        });
        controller = new TransitPanelController();
        controller.bindLineView(panelBar, context, this);

        // The line id saved in `onSaveInstanceState` comes back here. On a first creation
        // `lineaId` is still null when it is passed to `loadLines`.
        if (savedInstanceState != null) {
            lineaId = savedInstanceState.getString(stateKeyLinea);
        }

        controller.loadLines(lineaId, false);
        return view;
    }

    @Override
    public void onDestroy() {
        // Detaches this fragment from the controller so no line selection arrives after it is
        // destroyed.
        if (controller != null) {
            controller.clearListener();
        }
        RequestQueueHolder.getInstance(context).cancelRequests(fragmentTag);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The same string tag that the location helper is disconnected with. The poll is also
        // removed here, so no requests are sent while the fragment is paused.
        LocationHelper.getInstance().disconnect("fragmentEscogeParadaTabbed");
        handler.removeCallbacks(pollRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        String subtitle = getString(R.string.localizar_paradas_cercanas);

        ActivityMain.getInstance().updateForSection(ActivityMain.Section.escogeParadaTabbed, subtitle);

        // Polling starts before location is connected, so the first request may go out without
        // coordinates.
        startPolling();


        // Connects location when permission is already held; otherwise it asks for it, and the
        // result arrives in `onPermissionResult`.
        if (LocationHelper.getInstance().hasLocationPermission(context)) {
            LocationHelper.getInstance().connect(getActivity());
        } else {
            LocationHelper.getInstance().requestLocationPermission(getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current line id so `onCreateView` can hand it back to the controller after the
        // fragment is recreated.
        outState.putString(stateKeyLinea, lineaId);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops any open request when the fragment stops. `startPolling` later clears the
        // `loading` flag that such a cancelled request leaves set.
        RequestQueueHolder.getInstance(context).cancelRequests(fragmentTag);
    }

    /**
     * Wraps the fragment's own `paradas` list, so it always shows the rows that `loadParadas` last
     * wrote.
     */
    private class ParadaAdapter extends BaseAdapter {

        private final ArrayList paradas;
        private final Context context;

        ParadaAdapter(Context context, ArrayList paradas) {
            this.context = context;
            this.paradas = paradas;
        }

        ArrayList getParadas() {
            return paradas;
        }

        @Override
        public int getCount() {
            return paradas.size();
        }

        @Override
        public Object getItem(int position) {
            return paradas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled row views through a `ViewHolder` kept in the view's tag, so the views
         * are found once per row view. Each call sets every visible part of the row again, because
         * a recycled view still holds another stop's state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(R.layout.list_item_nearby_stop, null, false);

                ViewHolder holder = new ViewHolder();
                holder.nameView = view.findViewById(R.id.stopname_text);
                holder.busIcon = view.findViewById(R.id.stopicon);
                holder.statusIcon = view.findViewById(R.id.stopstateicon);
                holder.nearbyLayout = view.findViewById(R.id.nearby_layout);
                holder.topDivider = view.findViewById(R.id.divider_top);
                holder.bottomDivider = view.findViewById(R.id.divider_bottom);
                holder.iconView = view.findViewById(R.id.iconoparada_imageview);
                holder.statusView = view.findViewById(R.id.estadoparada_text);
                view.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) view.getTag();
            Parada parada = (Parada) paradas.get(position);

            if (parada != null) {
                if (parada.imagen != null) {
                    holder.iconView.setImageBitmap(parada.imagen);
                }
                holder.nameView.setText(parada.getNombreParada());
                if (parada.getParadaCercana() != null && parada.getParadaCercana() == 1) {
                    holder.nearbyLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.nearbyLayout.setVisibility(View.GONE);
                }
                // The bus icon blinks when a bus is marked at this stop, except on the last row,
                // where it is always stopped.
                if (parada.getBus() != null && parada.getBus() == 1 && position != paradas.size() - 1) {
                    startBlinking(holder.busIcon);
                } else {
                    stopBlinking(holder.busIcon);
                }

                if (parada.getId_estado() != null && parada.getId_estado() == 0) {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.statusIcon.setVisibility(View.GONE);
                }

                if (parada.getEstado() != null) {
                    holder.statusView.setText(parada.getEstado());
                } else {
                    holder.statusView.setText("");
                }
            }

            View topDivider = holder.topDivider;
            // The top divider is hidden on the first row and the bottom divider on the last row,
            // so lines appear only between rows.
            if (position == 0) {
                topDivider.setBackgroundColor(Color.TRANSPARENT);
            } else {
                topDivider.setBackgroundColor(Color.WHITE);
            }
            View bottomDivider = holder.bottomDivider;
            if (position == paradas.size() - 1) {
                bottomDivider.setBackgroundColor(Color.TRANSPARENT);
            } else {
                bottomDivider.setBackgroundColor(Color.WHITE);
            }
            return view;
        }

        class ViewHolder {
            TextView nameView;
            ImageView iconView;
            TextView statusView;
            View topDivider, bottomDivider;
            ImageView statusIcon;
            LinearLayout nearbyLayout;
            ImageView busIcon;
        }

    }
}
