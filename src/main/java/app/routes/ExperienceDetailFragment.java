/*
 * Shows one experience picked from the list. onCreate looks up the experience id from the
 * arguments in CityData.extras, which ExperienceParser fills, and builds one ExpandableRoute for
 * each of its item ids from CityData.expeditions and CityData.images. onCreateView binds those
 * routes to a RouteAdapter, with this fragment as the click listener, and fills in the title,
 * price, item count and banner. Clicking a row fetches that item by id over Volley and attaches
 * the returned location, image key and texts as a child row under it. Requests carry the class
 * name as their tag, so onDestroyView can cancel any that are still pending.
 */
package app.routes;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ChildRoute;
import app.model.ExpandableRoute;
import app.network.ApiEndpoints;
import app.network.RequestQueueHolder;
import app.network.VolleyRequestSender;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltaro.cityss.CityData;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.lineasjson.JsonCityData;
import com.taltaro.cityss.util.UiHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceDetailFragment extends Fragment implements RouteClickListener {

    private Context con;
    private RouteClickListener listener;
    private RouteAdapter adapter;
    /**
     * Backing list handed to the adapter in onCreateView; it is filled once in onCreate, so it is
     * complete before the view is built.
     */
    private final ArrayList experiences = new ArrayList();
    /**
     * Class name used as the Volley tag; every instance shares it, so cancelling by this tag drops
     * pending requests from any instance of this fragment.
     */
    private final String tag = this.getClass().getName();
    private ExperienceParser.Experience experience;
    /**
     * Ids taken from the ARG_EXPERIENCIAS_CERCANAS argument; it stays null when that key is
     * absent, and then no route is marked selected.
     */
    private ArrayList experiences_cercanas = null;
    private UiHelper.ProgressHandle progress;

    /**
     * Shared failure path for both an unreadable response body and a network error: it hides the
     * spinner and shows the generic alert.
     */
    private void showLoadError() {
        progress.dismiss();
        UiHelper.getInstance().showGenericAlert(con);
    }

    @Override
    public void onItemClick(ExpandableRoute route, final int position) {
        // se pulsa en un item de experiencia
        progress.show();
        // route.description holds the item id copied from the expedition JSON in onCreate, so it
        // keys this per-item request.
        String _url = ApiEndpoints.getExperienceByIdUrl(route.description);
        VolleyRequestSender request = new VolleyRequestSender(_url);
        request.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject pJsonObject) {
                try {
                    ChildRoute _subroute = new ChildRoute();
                    _subroute.latitude = pJsonObject.getString("lat");
                    _subroute.longitude = pJsonObject.getString("lon");
                    _subroute.imageKey = pJsonObject.getString("img");
                    _subroute.texts = pJsonObject.getJSONArray("txt");
                    _subroute.setParent(false);
                    // position is the clicked row, captured as final so the callback attaches the
                    // child under that same row when the response arrives later.
                    ExperienceDetailFragment.this.adapter.attachChild(_subroute, position);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showLoadError();
                }
                progress.dismiss();
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoadError();
            }
        });
        // Relies on progress and adapter, which are created in onCreateView, so a click can only
        // be handled once the view exists.
        request.sendGetRequest(con, tag, true);
    }

    @Override
    public void onAttach(Context pContext) {
        super.onAttach(pContext);
        // Kept for onCreate and onCreateView, which both run after attach and use it for the
        // adapter, the progress dialog and requests.
        con = pContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            if (getArguments().containsKey(ExperienceListFragment.ARG_EXPERIENCIAS_CERCANAS)) {
                experiences_cercanas = getArguments().getStringArrayList(ExperienceListFragment.ARG_EXPERIENCIAS_CERCANAS);
            }
            // The id must also be a key in CityData.extras; otherwise experience stays null, the
            // route list stays empty and onCreateView leaves the header unset.
            if (getArguments().containsKey(EXPERIENCE_KEY) && CityData.extras.containsKey(getArguments().getString(EXPERIENCE_KEY))) {
                experience = (ExperienceParser.Experience) CityData.extras.get(getArguments().getString(EXPERIENCE_KEY));
                try {
                    // With no expeditions loaded, nothing is added; an item id missing from the
                    // map is skipped rather than shown.
                    if (CityData.expeditions.size() > 0) {
                        for (int t = 0; t < (experience != null ? experience.itemIds.length : 0); t++) {

                            JSONObject _expjson = (JSONObject) CityData.expeditions.get(experience.itemIds[t]);

                            ExpandableRoute _route = new ExpandableRoute();
                            if (_expjson != null) {
                                _route.description = _expjson.getString("id");
                                _route.image = null;
                                if (_expjson.has("img")) {
                                    // title holds the image key, not display text; name below
                                    // carries the label.
                                    _route.title = _expjson.getString("img");
                                    if (CityData.images.size() > 0) {
                                        _route.image = (Bitmap) CityData.images.get(_route.title);
                                    }
                                }
                                // Falls back to the "exp_banner" bitmap when the item has no img
                                // key or no bitmap is loaded for that key.
                                if (_route.image == null) {
                                    if (CityData.images.size() > 0) {
                                        _route.image = (Bitmap) CityData.images.get("exp_banner");
                                    }
                                }
                                if (experiences_cercanas != null) {
                                    _route.selected = experiences_cercanas.contains(_route.description);
                                }

                                // Takes the first text in the current language from the item's "d"
                                // array; a JSONException here ends the loop, keeping the routes
                                // added so far.
                                _route.name = JsonCityData.getTextosIdiomaActual(_expjson.getJSONArray("d")).getString(0);

                                experiences.add(_route);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_detalle_experiencia_content, container, false);

        listener = ExperienceDetailFragment.this;

        // Paired with onSectionViewDestroyed in onDestroyView.
        ActivityMain.getInstance().onSectionViewCreated();

        RecyclerView _recyclerView = rootView.findViewById(R.id.route_detail_recycler_view);
        _recyclerView.setLayoutManager(new LinearLayoutManager(con));
        // The fragment itself is the listener passed to the adapter, so row clicks reach
        // onItemClick.
        adapter = new RouteAdapter(con, ExperienceDetailFragment.this.experiences, listener);
        _recyclerView.setAdapter(adapter);

        _recyclerView.setFocusable(false);

        progress = UiHelper.getInstance().createProgress(con);

        NestedScrollView _scrollView = rootView.findViewById(R.id.route_detail_nested_scroll_view);
        // Both calls put the scroll position back at the top whenever the view is rebuilt.
        _scrollView.fullScroll(View.FOCUS_UP);
        _scrollView.smoothScrollTo(0, 0);

        if (experience != null) {
            TextView _titulo = rootView.findViewById(R.id.route_title);
            _titulo.setText(experience.title);

            // A price of null or exactly "0" hides both price views; any other string, such as
            // "15", goes into the prcio_formato format and then to formatDecimalSize with 0.5f.
            if (experience.price != null && !experience.price.equals("0")) {
                ((TextView)rootView.findViewById(R.id.route_price)).setText(UiHelper.getInstance().formatDecimalSize(String.format(getString(R.string.prcio_formato), experience.price),0.5f));
                rootView.findViewById(R.id.route_price).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.route_price_text).setVisibility(View.VISIBLE);
            } else {
                ((TextView)rootView.findViewById(R.id.route_price)).setVisibility(View.GONE);
                rootView.findViewById(R.id.route_price_text).setVisibility(View.GONE);
            }

            ((TextView)rootView.findViewById(R.id.route_exp_number)).setText(String.format(getString(R.string.route_exp_number_format), String.valueOf(experience.itemIds.length)));

            // The banner uses experience.image, or "exp_banner" when that key has no bitmap; with
            // no images loaded the ImageView is left as inflated.
            if (CityData.images.size() > 0) {
                Bitmap _toLoad = (Bitmap) CityData.images.get(experience.image);
                if (_toLoad == null) {
                    _toLoad = (Bitmap) CityData.images.get("exp_banner");
                }
                ((ImageView)rootView.findViewById(R.id.route_image)).setImageBitmap(_toLoad);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        listener = null;
        // Cancels every queued request with this tag before the view goes, so no response callback
        // reaches the destroyed adapter or dialog.
        RequestQueueHolder.getInstance(con).cancelRequests(tag);
        ActivityMain.getInstance().onSectionViewDestroyed();
        super.onDestroyView();
    }

    /**
     * Argument key for the experience id; the list fragment writes it and onCreate reads it.
     */
    static final String EXPERIENCE_KEY = "item_id";

}
