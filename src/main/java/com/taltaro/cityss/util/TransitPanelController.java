/*
 * Keeps four independent selectors, for lines, stops, points of interest and routes, each a list
 * plus an index where -1 means nothing is selected. A load or set call fills the list from
 * CityData, MarkerData or the data passed in, picks a starting index and calls the matching show
 * method; the prev and next buttons only shift that index and call it again. Each show method sets
 * the prev and next controls' alpha and enabled state for the ends of the list, fills the text
 * views and passes the item with its ItemType to the listener. The bind methods must run first,
 * because the show methods write to the widgets they look up, and each bind replaces the shared
 * context and listener.
 */
package com.taltaro.cityss.util;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.taltaro.cityss.CityData;
import com.taltaro.cityss.R;
import com.taltaro.cityss.lineasjson.JsonCityData;
import com.taltaro.cityss.lineasjson.obtenerlineasdetalleparada.PuntosDeInteres;
import com.taltaro.cityss.lineasjson.obtenerlineasdetalleparada.Respuesta;
import com.taltaro.cityss.lineasjson.obtenerrutasapie.Horarios;
import app.nearby.MarkerInfo;
import map.MarkerData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the selectors for lines, stops, points of interest and routes, and reports
 * the currently selected item to a listener.
 */
public class TransitPanelController {

    /**
     * Shared by all four selectors and set by whichever bind ran last. loadStops uses it for
     * markers, showStop for icons and showPoi for the location check.
     */
    private Context context;
    /**
     * Shared like context. After clearListener, the show methods still update the widgets but
     * notify no one.
     */
    private SelectionListener listener;

    /**
     * Tells the listener how to cast itemSelected: Linea is a CityData.Line, Parada a MarkerInfo,
     * Ruta a Horarios and PuntosInteres a PuntosDeInteres.
     */
    public enum ItemType {Linea, Parada, Ruta, PuntosInteres}

    /**
     * -1 only when lines is empty; otherwise a position in lines. The items are cast to
     * CityData.Line when shown.
     */
    private int lineIndex = -1;
    private ArrayList lines = new ArrayList<CityData.Line>();

    /**
     * Same rule as lineIndex, over MarkerInfo items built by loadStops.
     */
    private int stopIndex = -1;
    private ArrayList stops = new ArrayList<MarkerInfo>();

    /**
     * Same rule, over the Horarios list given to setRoutes, which may also be null.
     */
    private int routeIndex = -1;
    private ArrayList routes = new ArrayList<Horarios>();

    /**
     * Indexes response.getPuntosDeInteres(). response keeps the last non-null value passed to
     * setResponse.
     */
    private int poiIndex = -1;
    private Respuesta response;

    /**
     * The prev and next widgets are null-checked on every use. The name, title, description and
     * map-button views are used without checks, so the matching bind must have found them in its
     * view.
     */
    private AppCompatTextView poiTitle;
    private AppCompatTextView poiDescription;
    private ImageButton poiMapButton;
    private ImageButton poiPrevButton;
    private ImageButton poiNextButton;
    private AppCompatTextView lineName;
    private ImageView linePrevArrow;
    private ImageView lineNextArrow;
    private ImageButton linePrevButton;
    private ImageButton lineNextButton;
    private AppCompatTextView stopName;
    private ImageView stopPrevArrow;
    private ImageView stopNextArrow;
    private ImageButton stopPrevButton;
    private ImageButton stopNextButton;
    private ImageView stopImage;
    private AppCompatTextView routeName;
    private ImageView routePrevArrow;
    private ImageButton routePrevButton;
    private ImageView routeNextArrow;
    private ImageButton routeNextButton;

    /**
     * A later bind call installs a new listener.
     */
    public void clearListener() {
        listener = null;
    }

    /**
     * Uses the same view ids as bindStopView, so each needs its own view. It does not redraw; the
     * state appears on the next loadLines.
     */
    public void bindLineView(View view, Context context, SelectionListener listener) {
        lineName = view.findViewById(R.id.bus_name);
        linePrevArrow = view.findViewById(R.id.prev_arrow);
        lineNextArrow = view.findViewById(R.id.next_arrow);
        linePrevButton = view.findViewById(R.id.selector_footer_prev_button);
        lineNextButton = view.findViewById(R.id.selector_footer_next_button);

        if (linePrevButton != null)
            linePrevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    previousLine();
                }
            });
        if (lineNextButton != null)
            lineNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nextLine();
                }
            });

        this.context = context;
        this.listener = listener;
    }

    /**
     * Also looks up the stop image, which showStop fills only when the stop has an id.
     */
    public void bindStopView(View view, Context context, SelectionListener listener) {
        stopName = view.findViewById(R.id.bus_name);
        stopPrevArrow = view.findViewById(R.id.prev_arrow);
        stopNextArrow = view.findViewById(R.id.next_arrow);
        stopImage = view.findViewById(R.id.stop_image);
        stopPrevButton = view.findViewById(R.id.selector_footer_prev_button);
        stopNextButton = view.findViewById(R.id.selector_footer_next_button);

        if (stopPrevButton != null)
            stopPrevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    previousStop();
                }
            });
        if (stopNextButton != null)
            stopNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nextStop();
                }
            });
        this.context = context;
        this.listener = listener;
    }

    /**
     * Does what bindStopView does, but with widgets the caller already holds; a null button simply
     * gets no click handler.
     */
    public void bindStopViewWithWidgets(AppCompatTextView name, ImageView prevArrow, ImageView nextArrow,
                                        ImageButton prevButton, ImageButton nextButton, ImageView stopImage,
                                        Context context, SelectionListener listener) {
        this.stopName = name;
        this.stopPrevArrow = prevArrow;
        this.stopNextArrow = nextArrow;
        this.stopImage = stopImage;
        this.stopPrevButton = prevButton;
        this.stopNextButton = nextButton;

        if (stopPrevButton != null)
            stopPrevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    previousStop();
                }
            });
        if (stopNextButton != null)
            stopNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nextStop();
                }
            });

        this.context = context;
        this.listener = listener;
    }

    /**
     * The prev and next buttons start hidden and disabled until showPoi decides their state; the
     * map button is left alone here.
     */
    public void bindPoiView(View view, Context context, SelectionListener listener) {
        poiMapButton = view.findViewById(R.id.map_button);
        poiTitle = view.findViewById(R.id.poi_title);
        poiDescription = view.findViewById(R.id.poi_description);
        poiPrevButton = view.findViewById(R.id.poi_prev_button);
        poiNextButton = view.findViewById(R.id.poi_next_button);
        if (poiPrevButton != null) {
            poiPrevButton.setAlpha(0.0f);
            poiPrevButton.setEnabled(false);
        }
        if (poiNextButton != null) {
            poiNextButton.setAlpha(0.0f);
            poiNextButton.setEnabled(false);
        }

        if (poiPrevButton != null)
            poiPrevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    previousPoi();
                }
            });
        if (poiNextButton != null)
            poiNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nextPoi();
                }
            });

        this.context = context;
        this.listener = listener;
    }

    /**
     * Unlike the line and stop selectors, routes use their own view ids and start with both arrows
     * hidden and both buttons disabled.
     */
    public void bindRouteView(View view, Context context, SelectionListener listener) {
        routeName = view.findViewById(R.id.route_name);
        routePrevArrow = view.findViewById(R.id.route_prev_arrow);
        routePrevButton = view.findViewById(R.id.route_selector_footer_prev_button);
        routeNextArrow = view.findViewById(R.id.route_next_arrow);
        routeNextButton = view.findViewById(R.id.route_selector_footer_next_button);
        if (routePrevArrow != null) {
            routePrevArrow.setAlpha(0.0f);
        }
        if (routePrevButton != null) {
            routePrevButton.setEnabled(false);
        }
        if (routeNextArrow != null) {
            routeNextArrow.setAlpha(0.0f);
        }
        if (routeNextButton != null) {
            routeNextButton.setEnabled(false);
        }
        if (routePrevButton != null)
            routePrevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    previousRoute();
                }
            });
        if (routeNextButton != null)
            routeNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nextRoute();
                }
            });
        this.context = context;
        this.listener = listener;
    }

    /**
     * True before any setRoutes call, because the initial list is empty, and also after
     * setRoutes(null).
     */
    public boolean hasNoRoutes() {
        return (routes == null || routes.size() == 0);
    }

    /**
     * Needs bindPoiView to have found the title, description and map button. showPoi calls it
     * first so no text from an earlier point remains.
     */
    public void clearPoi() {
        poiTitle.setText("");
        poiDescription.setText("");
        poiMapButton.setVisibility(View.GONE);
        if (poiPrevButton != null) {
            poiPrevButton.setAlpha(0.0f);
            poiPrevButton.setEnabled(false);
        }
        if (poiNextButton != null) {
            poiNextButton.setAlpha(0.0f);
            poiNextButton.setEnabled(false);
        }
    }

    /**
     * Copies CityData.lines in the map's insertion order. Example: with lines A, B and C and
     * selectedLineId "B", lineIndex is 1; with "Z" or null it is 0; with an empty map it is -1,
     * and showLine only hides the arrows.
     */
    public void loadLines(String selectedLineId, boolean animate) {
        LinkedHashMap<String, CityData.Line> lines = CityData.lines;
        this.lines = new ArrayList<CityData.Line>();
        this.lineIndex = -1;
        int n = 0;
        for (Map.Entry<String, CityData.Line> item : lines.entrySet()) {
            this.lines.add(item.getValue());
            // If several lines share the id, the last match wins.
            if (selectedLineId != null && item.getValue().lineId.equals(selectedLineId))
                this.lineIndex = n;
            n++;
        }
        if (this.lines.size() > 0) {
            if (this.lineIndex == -1)
                this.lineIndex = 0;
        } else {
            this.lineIndex = -1;
        }
        // animate reaches the listener as updateMapZoom, while taps always pass true.
        showLine(animate);
    }

    /**
     * Builds one MarkerInfo per marker of the given line, adding a location and a device-language
     * name from CityData when they exist.
     */
    public void loadStops(String lineId, String selectedStopId) {
        stops = new ArrayList<MarkerInfo>();
        stopIndex = -1;
        TreeMap<String, Location> stopLocations = CityData.stopLocations;
        TreeMap<String, JSONObject> stopJson = CityData.stopJson;
        JSONObject stopInfo;
        String locale = Locale.getDefault().getLanguage();
        HashMap<Integer, MarkerData.MarkerIcon> stopMarkers = MarkerData.getMarkersByKey(context, lineId);
        // With no markers the method returns before showStop, so stops is empty and stopIndex is
        // -1 but the widgets keep their previous state.
        if (stopMarkers == null)
            return;
        // Markers are keyed 1..size; a missing key is skipped. stopIndex is the matching entry's
        // place in stops, which after a gap is lower than n - 1.
        for (int n = 1; n <= stopMarkers.size(); n++) {
            // The loop bound is the map's size. With keys 1, 2 and 4 the size is 3, so it reads
            // keys 1 to 3: key 3 is skipped and key 4 is never reached.
            MarkerData.MarkerIcon stopMarker = stopMarkers.get(n);
            if (stopMarker == null)
                continue;
            stopInfo = null;
            MarkerInfo stop = new MarkerInfo();
            String stopId = stopMarker.stopId;
            // Taken before the add, so it is this stop's position in stops.
            if (selectedStopId != null && stopId.equals(selectedStopId))
                stopIndex = stops.size();
            // An empty stopId leaves stop.id unset, and showStop then skips the stop's icon.
            if (stopId.length() > 0) {
                stop.id = stopId;
            }
            stop.route = stopMarker.label;
            // A stop with no known location keeps whatever latitude and longitude MarkerInfo
            // starts with; this code sets none.
            if (stopLocations.size() > 0) {
                Location location = stopLocations.get(stopId);
                if (location != null) {
                    stop.latitude = location.getLatitude();
                    stop.longitude = location.getLongitude();
                }
            }
            if (stopJson.size() > 0) {
                stopInfo = stopJson.get(stopId);
            }

            // stop.name holds the first text in the device language.
            if (stopInfo != null) {
                try {
                    // A missing "txt" or an empty text array throws here. The stop is still added,
                    // with its name unset.
                    JSONArray texts = stopInfo.getJSONArray("txt");
                    JSONArray text = JsonCityData.getTextosIdioma(texts, locale);
                    if (text != null)
                        stop.name = text.getString(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            stops.add(stop);
        }
        // With no matching selection, the first stop is chosen.
        if (stops.size() > 0) {
            if (stopIndex == -1)
                stopIndex = 0;
        } else {
            stopIndex = -1;
        }
        // The initial load does not ask the listener to zoom; the prev and next taps do.
        showStop(false);
    }

    /**
     * A null response only resets poiIndex; the stored response and the widgets are left as they
     * were.
     */
    public void setResponse(Respuesta response) {
        poiIndex = -1;
        if (response == null)
            return;
        this.response = response;
        // Hidden until showPoi finds coordinates for the point.
        poiMapButton.setVisibility(View.GONE);
        // Always starts at the first point; showPoi handles an empty list.
        poiIndex = 0;
        showPoi();
    }

    /**
     * The list is stored even when null, so hasNoRoutes reports it. With null, showRoute is not
     * called and the widgets keep their last state; a later next or previous tap then finds no
     * list and disables the buttons.
     */
    public void setRoutes(ArrayList routes) {
        routeIndex = -1;
        this.routes = routes;
        if (routes == null)
            return;
        // An empty list keeps routeIndex at -1, and showRoute then hides and disables both
        // controls.
        if (routes.size() > 0) {
            routeIndex = 0;
        }
        showRoute();
    }

    /**
     * The next and previous handlers only move the index. It stays in range because each show
     * method disables the button at that end of the list.
     */
    private void nextStop() {
        stopIndex++;
        showStop(true);
    }

    private void nextLine() {
        lineIndex++;
        showLine(true);
    }

    private void nextPoi() {
        poiIndex++;
        showPoi();
    }

    private void nextRoute() {
        routeIndex++;
        showRoute();
    }

    private void previousLine() {
        lineIndex--;
        showLine(true);
    }

    private void previousStop() {
        stopIndex--;
        showStop(true);
    }

    private void previousPoi() {
        poiIndex--;
        showPoi();
    }

    private void previousRoute() {
        routeIndex--;
        showRoute();
    }

    /**
     * Example: with 3 lines, index 0 hides prev and shows next, index 1 shows both, and index 2
     * hides next.
     */
    private void showLine(boolean updateMapZoom) {
        if (lineIndex == -1 || lines.size() == 0) {
            if (linePrevArrow != null)
                linePrevArrow.setAlpha(0.0f);
            if (linePrevButton != null)
                linePrevButton.setEnabled(false);
            if (lineNextArrow != null)
                lineNextArrow.setAlpha(0.0f);
            if (lineNextButton != null)
                lineNextButton.setEnabled(false);
            return;
        }
        if (lineIndex == 0) {
            if (linePrevArrow != null)
                linePrevArrow.setAlpha(0.0f);
            if (linePrevButton != null)
                linePrevButton.setEnabled(false);
        } else {
            if (linePrevArrow != null)
                linePrevArrow.setAlpha(1.0f);
            if (linePrevButton != null)
                linePrevButton.setEnabled(true);
        }
        if (lineIndex >= (lines.size() - 1)) {
            if (lineNextArrow != null)
                lineNextArrow.setAlpha(0.0f);
            if (lineNextButton != null)
                lineNextButton.setEnabled(false);
        } else {
            if (lineNextArrow != null)
                lineNextArrow.setAlpha(1.0f);
            if (lineNextButton != null)
                lineNextButton.setEnabled(true);
        }
        // Only an index greater than lines.size() is reset here; the button rules keep it inside 0
        // to size - 1 otherwise.
        if (lineIndex > lines.size())
            lineIndex = 0;

        CityData.Line line = (CityData.Line) lines.get(lineIndex);
        if (line == null)
            return;
        lineName.setText(line.lineName);
        // line.color must be a string Color.parseColor accepts, such as #RRGGBB; otherwise it
        // throws IllegalArgumentException.
        lineName.setTextColor(Color.parseColor(line.color));
        if (listener != null)
            listener.onItemSelected(ItemType.Linea, line, updateMapZoom);
    }

    /**
     * Same button rules as showLine, over stops.
     */
    private void showStop(boolean updateMapZoom) {
        if (stopIndex == -1 || stops.size() == 0) {
            if (stopPrevArrow != null)
                stopPrevArrow.setAlpha(0.0f);
            if (stopPrevButton != null)
                stopPrevButton.setEnabled(false);
            if (stopNextArrow != null)
                stopNextArrow.setAlpha(0.0f);
            if (stopNextButton != null)
                stopNextButton.setEnabled(false);
            return;
        }
        if (stopIndex <= 0) {
            if (stopPrevArrow != null)
                stopPrevArrow.setAlpha(0.0f);
            if (stopPrevButton != null)
                stopPrevButton.setEnabled(false);
        } else {
            if (stopPrevArrow != null)
                stopPrevArrow.setAlpha(1.0f);
            if (stopPrevButton != null)
                stopPrevButton.setEnabled(true);
        }
        if (stopIndex >= (stops.size() - 1)) {
            if (stopNextArrow != null)
                stopNextArrow.setAlpha(0.0f);
            if (stopNextButton != null)
                stopNextButton.setEnabled(false);
        } else {
            if (stopNextArrow != null)
                stopNextArrow.setAlpha(1.0f);
            if (stopNextButton != null)
                stopNextButton.setEnabled(true);
        }
        MarkerInfo stopInfo = (MarkerInfo) stops.get(stopIndex);

        // The stop id must parse as an integer here, or parseInt throws NumberFormatException;
        // stops without an id keep the previous image.
        if (stopImage != null && stopInfo.id != null)
            stopImage.setImageBitmap(MarkerData.getStopIcon(context,
                    Integer.parseInt(stopInfo.id)));

        // The name is null when the stop had no text in the device language.
        stopName.setText(stopInfo.name);
        if (listener != null)
            listener.onItemSelected(ItemType.Parada, stopInfo, updateMapZoom);
    }

    /**
     * With no points, the prev and next buttons are removed with GONE rather than just made
     * transparent, and the listener is not called.
     */
    private void showPoi() {
        clearPoi();
        if (poiIndex == -1 || response == null
                || response.getPuntosDeInteres() == null
                || response.getPuntosDeInteres().size() == 0) {
            if (poiPrevButton != null)
                poiPrevButton.setVisibility(View.GONE);
            if (poiNextButton != null)
                poiNextButton.setVisibility(View.GONE);
            return;
        }
        // Buttons removed by an earlier empty response come back.
        if (poiPrevButton != null)
            poiPrevButton.setVisibility(View.VISIBLE);
        if (poiNextButton != null)
            poiNextButton.setVisibility(View.VISIBLE);
        if (poiIndex == 0) {
            if (poiPrevButton != null) {
                poiPrevButton.setAlpha(0.0f);
                poiPrevButton.setEnabled(false);
            }
        } else {
            if (poiPrevButton != null) {
                poiPrevButton.setAlpha(1.0f);
                poiPrevButton.setEnabled(true);
            }
        }
        if (poiIndex >= (response.getPuntosDeInteres().size() - 1)) {
            if (poiNextButton != null) {
                poiNextButton.setAlpha(0.0f);
                poiNextButton.setEnabled(false);
            }
        } else {
            if (poiNextButton != null) {
                poiNextButton.setAlpha(1.0f);
                poiNextButton.setEnabled(true);
            }
        }
        // A null entry leaves the cleared widgets and notifies no one.
        PuntosDeInteres puntoDeInteres = response.getPuntosDeInteres().get(poiIndex);
        if (puntoDeInteres == null)
            return;
        poiTitle.setText(puntoDeInteres.getTitulo());
        poiDescription.setText(puntoDeInteres.getDescripcion());
        // The map button is shown only when both coordinates are non-empty strings.
        if (puntoDeInteres.getLatitud() == null || puntoDeInteres.getLatitud().equals("")
                || puntoDeInteres.getLongitud() == null || puntoDeInteres.getLongitud().equals("")) {
            poiMapButton.setVisibility(View.GONE);
        } else {
            poiMapButton.setVisibility(View.VISIBLE);
            // The map button only works when a current location is available
            boolean enabled = true;
            // Location services being turned off also disables the button.
            if (LocationHelper.getInstance().isLocationDisabled(context)) {
                enabled = false;
            }
            if (LocationHelper.getInstance().getLocation() == null) {
                enabled = false;
            }
            poiMapButton.setEnabled(enabled);
        }
        // Points of interest always pass false as the listener's third argument.
        if (listener != null)
            listener.onItemSelected(ItemType.PuntosInteres, puntoDeInteres, false);
    }

    /**
     * Same rules as showLine; a route is shown by its line id.
     */
    private void showRoute() {
        if (routeIndex == -1 || routes == null || routes.size() == 0) {
            if (routePrevArrow != null)
                routePrevArrow.setAlpha(0.0f);
            if (routePrevButton != null)
                routePrevButton.setEnabled(false);
            if (routeNextArrow != null)
                routeNextArrow.setAlpha(0.0f);
            if (routeNextButton != null)
                routeNextButton.setEnabled(false);
            return;
        }
        if (routeIndex == 0) {
            if (routePrevArrow != null)
                routePrevArrow.setAlpha(0.0f);
            if (routePrevButton != null)
                routePrevButton.setEnabled(false);
        } else {
            if (routePrevArrow != null)
                routePrevArrow.setAlpha(1.0f);
            if (routePrevButton != null)
                routePrevButton.setEnabled(true);
        }
        if (routeIndex >= (routes.size() - 1)) {
            if (routeNextArrow != null)
                routeNextArrow.setAlpha(0.0f);
            if (routeNextButton != null)
                routeNextButton.setEnabled(false);
        } else {
            if (routeNextArrow != null)
                routeNextArrow.setAlpha(1.0f);
            if (routeNextButton != null)
                routeNextButton.setEnabled(true);
        }
        // As in showLine, only an index greater than the size is reset.
        if (routeIndex > routes.size())
            routeIndex = 0;

        Horarios route = (Horarios) routes.get(routeIndex);
        if (route == null)
            return;

        // Routes always pass false as the listener's third argument.
        routeName.setText(route.getLinea_ID());
        if (listener != null)
            listener.onItemSelected(ItemType.Ruta, route, false);
    }

    /**
     * calcIndex receives the updateMapZoom value for lines and stops, and is always false for
     * points of interest and routes.
     */
    public interface SelectionListener {
        void onItemSelected(ItemType type, Object itemSelected, boolean calcIndex);
    }

}
