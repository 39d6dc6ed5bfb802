/*
 * Shows routes in a RecyclerView, where a parent row may be followed by its child row with an
 * image, a localized title and a small map. Parents use view type 1 and RouteHeaderHolder;
 * children use type 0 and RouteMapHolder. Tapping a parent that has a child inserts or removes
 * that child in the shared routes list right after the parent. Tapping a parent without a child
 * goes to the listener, and attachChild can later supply the child. Child rows get their map
 * asynchronously and redraw it when rebound to new coordinates.
 */
package app.routes;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.taltaro.cityss.CityData;
import com.taltaro.cityss.R;
import com.taltaro.cityss.lineasjson.JsonCityData;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import map.MarkerData;

import app.model.ChildRoute;
import app.model.ExpandableRoute;
import app.model.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

class RouteAdapter extends RecyclerView.Adapter {
    /**
     * Holds a mix of ExpandableRoute and ChildRoute objects; a shown child is kept at its parent's
     * index plus one, which the expand and collapse code relies on.
     */
    private final ArrayList routes;

    private final RouteClickListener listener;
    private final Context context;

    RouteAdapter(Context context, ArrayList routes, RouteClickListener listener) {
        this.routes = routes;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Centres the camera on the point at zoom 15 and puts a plain marker there. It then asks
     * CityData for the nearest stop, passing a limit of 10000, and adds a second marker with that
     * stop's icon. Any exception from these map calls is printed and swallowed, so markers already
     * added stay.
     */
    private void showMapLocation(@NonNull GoogleMap map, float lat, float lon) {
        LatLng cameraLocation = new LatLng(lat, lon);

        Location location = new Location("Punto");
        location.setLatitude(lat);
        location.setLongitude(lon);

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(cameraLocation, 15.0f);
        try {
            map.moveCamera(cameraUpdate);

            MarkerOptions myPosMarker = new MarkerOptions().position(cameraLocation);
            map.addMarker(myPosMarker);

            CityData.NearestResult nearest = CityData.findNearest(location, 10000);
            if (nearest.found) {
                LatLng stopLatLng = new LatLng(nearest.location.getLatitude(), nearest.location.getLongitude());
                try {
                    // The stop id arrives as a string; a non-numeric id skips only the stop
                    // marker, leaving the camera move and the position marker in place.
                    int stopId = Integer.parseInt(nearest.stopId);
                    Bitmap stopIcon = MarkerData.getStopIcon(context, stopId);
                    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(stopIcon);
                    MarkerOptions stopMarker = new MarkerOptions().position(stopLatLng).icon(markerIcon);
                    map.addMarker(stopMarker);
                } catch (NumberFormatException nfe) {
                    System.out.println("parse value is not valid : " + nfe);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // metodo que añade una ruta hija a una padre
    // y se actualiza la lista
    void attachChild(ChildRoute child, int index) {
        // Does nothing when the index holds a child row. Otherwise it marks the parent expanded
        // and inserts its child at index + 1, the layout the click handler expects when it later
        // collapses the row.
        if(routes.get(index) instanceof ExpandableRoute) {
            ExpandableRoute route = (ExpandableRoute) routes.get(index);
            route.child = child;
            route.setExpanded(true);
            routes.add(index + 1 , ((ExpandableRoute) routes.get(index)).child);
            notifyItemRangeInserted(index + 1 , 1);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for parents and 0 for children; onCreateViewHolder and onBindViewHolder branch
        // on these same values.
        int type = ((ListItem) routes.get(position)).isParent()?1:0;
        if (type == 1) {
            Log.d("viewtype = ", "parent at " + position);
        } else {
            Log.d("viewtype = ", "child at " + position);
        }
        return type;
    }

    static class RouteHeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView arrow;

        RouteHeaderHolder(View view) {
            super(view);
            title = view.findViewById(R.id.route_title);
            arrow = view.findViewById(R.id.route_arrow);
        }

    }

    /**
     * Child row views with an embedded MapView. lat and lon hold the coordinates to show once the
     * map is ready, since binding can happen before getMapAsync calls back.
     */
    class RouteMapHolder extends RecyclerView.ViewHolder implements OnMapReadyCallback {
        GoogleMap map;
        final ImageView icon;
        final TextView title;
        final MapView mapView;
        String lat;
        String lon;

        RouteMapHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.route_icon);
            title = view.findViewById(R.id.route_title);

            mapView = view.findViewById(R.id.fragment_detalles_local_mapaView);

            if (mapView != null) {
                // Initialise the MapView
                mapView.onCreate(null);
                // The MapView's lifecycle calls are made here, once, when the holder is created;
                // getMapAsync then hands the map to onMapReady on this holder.
                mapView.onResume();
                mapView.getMapAsync(this);
            }
        }

        /**
         * Stores the values; a map that is already ready is cleared and shows them at once, as a
         * recycled row is bound to another route.
         */
        void setCoordinates(String lat, String lon) {
            this.lat = lat;
            this.lon = lon;
            if (map != null) {
                map.clear();
                onMapReady(map);
            }
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            MapsInitializer.initialize(context);
            map = googleMap;
            // Runs from the async callback and from setCoordinates. Without both coordinates it
            // only stores the map, so a later setCoordinates can draw into it.
            if (map != null && lat != null && lat.length() != 0 && lon != null && lon.length() != 0) {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                try {
                    // Needs the location permission; without it the SecurityException is logged
                    // and the rest of the map setup goes on.
                    map.setMyLocationEnabled(true);
                } catch (SecurityException se) {
                    Log.e("SecurityException", (se.getMessage() != null) ? se.getMessage() : "");
                }
                map.getUiSettings().setZoomControlsEnabled(true);
                try {
                    // Coordinates are stored as strings; text that is not a float skips the camera
                    // move and the markers.
                    float lat = Float.parseFloat(this.lat);
                    float lon = Float.parseFloat(this.lon);
                    showMapLocation(map, lat, lon);

                } catch (NumberFormatException nfe) {
                    System.out.println("parse value is not valid : " + nfe);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder's own type, so the cast of routes.get(position) matches the
        // holder built in onCreateViewHolder.
        if (holder.getItemViewType() == 1) {
            final ExpandableRoute route = (ExpandableRoute) routes.get(position);
            final RouteHeaderHolder parentHolder = (RouteHeaderHolder) holder;

            parentHolder.title.setText(route.name);
            // Dark text with an up chevron marks an expanded row, and light text with a down
            // chevron a collapsed one; the click handler sets the same pairs directly.
            if (route.isExpanded()) {
                parentHolder.arrow.setImageResource(R.drawable.ic_bi_chevron_up);
                parentHolder.title.setTextColor(ContextCompat.getColor(context, R.color.textDark));
            } else {
                parentHolder.arrow.setImageResource(R.drawable.ic_bi_chevron_down);
                parentHolder.title.setTextColor(ContextCompat.getColor(context, R.color.textLight));
            }

            parentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time instead of keeping the bound one, because
                    // child rows inserted or removed above shift this parent.
                    ExpandableRoute route = (ExpandableRoute) routes.get(holder.getAbsoluteAdapterPosition() );
                    if (route.child != null) {
                        if (route.isExpanded()) {
                            route.setExpanded(false);
                            parentHolder.title.setTextColor(ContextCompat.getColor(context, R.color.textLight));
                            parentHolder.arrow.setImageResource(R.drawable.ic_bi_chevron_down);
                            // Collapsing removes the row right after the parent, which is its
                            // child by the list's ordering rule; the header is updated in place,
                            // not rebound.
                            routes.remove(holder.getAbsoluteAdapterPosition() + 1);
                            notifyItemRangeRemoved(holder.getAbsoluteAdapterPosition() + 1, 1);
                        } else {
                            route.setExpanded(true);
                            parentHolder.title.setTextColor(ContextCompat.getColor(context, R.color.textDark));
                            parentHolder.arrow.setImageResource(R.drawable.ic_bi_chevron_up);
                            // Expanding inserts the stored child after the parent. Example: a
                            // parent at 3 puts its child at 4, and every later row moves down one.
                            routes.add(holder.getAbsoluteAdapterPosition() + 1, route.child);
                            notifyItemRangeInserted(holder.getAbsoluteAdapterPosition() + 1, 1);
                        }
                    } else {
                        // A parent with no child yet goes to the listener with its current
                        // position, the index attachChild expects.
                        if (listener != null) {
                            listener.onItemClick(route, holder.getAbsoluteAdapterPosition() );
                        }
                    }
                }
            });
        } else {
            final RouteMapHolder mapHolder =  (RouteMapHolder) holder;
            final ChildRoute route = (ChildRoute) routes.get(position);
            // Falls back to the exp_banner image when the key gives no bitmap and CityData has any
            // images loaded; with no bitmap at all the icon is hidden.
            Bitmap bitmap = CityData.decodeImage(route.imageKey);
            if (bitmap == null) {
                if (CityData.images.size() > 0)
                    bitmap = (Bitmap) CityData.images.get("exp_banner");
            }
            if (bitmap != null) {
                mapHolder.icon.setVisibility(View.VISIBLE);
                mapHolder.icon.setImageBitmap(bitmap);
            } else {
                mapHolder.icon.setVisibility(View.GONE);
            }

            String txt;
            if (route.texts != null) {
                try {
                    JSONArray jsonArray = JsonCityData.getTextosIdiomaActual(route.texts);
                    if (jsonArray != null) {
                        // Index 1 of the current-language text array is used as the title; when
                        // texts are missing or the array is null the title is left as it was.
                        txt = jsonArray.getString(1);
                        mapHolder.title.setText(txt);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Only rows with both coordinates show the map; setCoordinates redraws at once when
            // this recycled holder already has its map.
            if (route.latitude != null && route.latitude.length() != 0 &&
                    route.longitude != null && route.longitude.length() != 0) {

                mapHolder.mapView.setVisibility(View.VISIBLE);
                mapHolder.setCoordinates(route.latitude, route.longitude);
            } else {
                mapHolder.mapView.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == 1) {
            return new RouteHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.route_list_item, parent, false));
        }else {
            return new RouteMapHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_fragment_detalles_local_mapa, parent, false));
        }
    }
}
