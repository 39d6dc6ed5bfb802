/*
 * Lists every experience parsed from the city JSON and opens the one chosen. onCreateView takes
 * the ARG_EXPERIENCIAS_CERCANAS id list from its arguments, runs ExperienceParser to rebuild
 * CityData.pending and CityData.extras, and then binds CityData.pending to an ExperienceAdapter. A
 * row click passes the experience id and that id list to ExperienceDetailFragment. In a two-pane
 * layout it goes into the detail container; otherwise it goes through ActivityMain as a new
 * section. The detail button opens the experience's ticket link, or a default link for the device
 * language when the experience has none.
 */
package app.routes;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.config.BuildFlags;

import com.taltaro.cityss.CityData;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.lineasjson.JsonCityData;
import com.taltaro.cityss.util.ContactActions;
import com.taltaro.cityss.util.UiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class ExperienceListFragment extends Fragment {

    /**
     * Bundle key shared with ExperienceDetailFragment; the list is forwarded unchanged so the
     * detail view can mark matching items.
     */
    static final String ARG_EXPERIENCIAS_CERCANAS = "ExperienciasCercanas";

    /**
     * Whether or not the activity is in two-pane mode.
     */
    private boolean dualPane;
    /**
     * Set right after the parse in onCreateView so the onResume that follows does not parse again;
     * that skip clears it.
     */
    private boolean skipNextRefresh = false;
    private ContactActions actions;
    private ExperienceParser parser;
    /**
     * Starts empty so a parse runs even without arguments; it is replaced by the argument list,
     * which is null if the bundle lacks the key.
     */
    private ArrayList experiences_cercanas = new ArrayList();

    /**
     * Rebuilds the shared CityData collections; a null id list skips the parse entirely and leaves
     * whatever those collections held before.
     */
    private void parse_experiences() {
        if (skipNextRefresh) {
            skipNextRefresh = false;
            return;
        }
        try {
            if (experiences_cercanas != null) {
                parser.parseExperiences(experiences_cercanas,null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ExperienceListFragment() {
    }

    private void setupList(RecyclerView recyclerView) {
        // The adapter keeps the CityData.pending list object that exists at this moment, so this
        // must run after parse_experiences has replaced it.
        recyclerView.setAdapter(new ExperienceAdapter(CityData.pending));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.layout_list_experiencias_content, container, false);

        ActivityMain.getInstance().onSectionViewCreated();

        parser = new ExperienceParser();
        actions = new ContactActions();

        if (this.getArguments() != null) {
            experiences_cercanas = this.getArguments().getStringArrayList(ARG_EXPERIENCIAS_CERCANAS);
            // Clearing the arguments means a later view recreation keeps the field's current list
            // instead of reading the bundle again.
            this.setArguments(null);
        }

        this.parse_experiences();

        skipNextRefresh = true;

        View recyclerView = rootView.findViewById(R.id.cityexpedition_list_fragment);

        setupList((RecyclerView) recyclerView);

        if (rootView.findViewById(R.id.cityexpedition_detail_layout) != null) {
            // The detail container view is present only in two-pane layouts.
            this.dualPane = true;
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        ActivityMain.getInstance().onSectionViewDestroyed();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Sets the activity's section and title on each resume, then parses again unless
        // onCreateView has just done so.
        ActivityMain.getInstance().updateForSection(ActivityMain.Section.experienciaList, getString(com.taltaro.cityss.R.string.title_experiences));
        this.parse_experiences();
        super.onResume();
    }

    public class ExperienceAdapter
            extends RecyclerView.Adapter {

        /**
         * The same list object as CityData.pending at construction; rows are read by position and
         * cast to ExperienceParser.Experience.
         */
        private final List items;

        ExperienceAdapter(List pItems) {
            items = pItems;
        }

        /**
         * Fills one row from the Experience at position and stores it on the holder, where the row
         * click later reads the id.
         */
        public void bindExperience(ExperienceViewHolder pHolder, int position) {

            ExperienceParser.Experience exp = (ExperienceParser.Experience) items.get(position);

            pHolder.experience = exp;

            // Shows the item count; for example, an experience with three item ids puts "3" into
            // route_exp_number_format.
            pHolder.numberTextView.setText(String.format(getString(R.string.route_exp_number_format), String.valueOf(exp.itemIds.length)));

            pHolder.experienceTextView.setText(exp.title);

            pHolder.tagsTextView.setText(exp.tags);
            // TextView runs marquee scrolling only while selected, so the joined tags can scroll
            // if the layout enables it.
            pHolder.tagsTextView.setSelected(true);

            // Same rule as the detail view: null or "0" hides the price and switches the button to
            // the no-cost label.
            if (exp.price != null && !exp.price.equals("0")) {
                pHolder.priceTextView.setText(UiHelper.getInstance().formatDecimalSize(String.format(getString(R.string.prcio_formato), exp.price),0.5f));
                pHolder.priceTextView.setVisibility(View.VISIBLE);
                pHolder.priceText.setText(R.string.route_price);
                pHolder.priceText.setVisibility(View.VISIBLE);
                pHolder.detailBtn.setText(getString(R.string.route_see_details));
            } else {
                pHolder.priceText.setVisibility(View.GONE);
                pHolder.priceTextView.setVisibility(View.GONE);
                pHolder.detailBtn.setText(getString(R.string.route_see_details_no_cost));
            }

            // Falls back to "exp_banner" when no bitmap is loaded under the experience's image
            // key; nothing is set while no images are loaded.
            if (CityData.images.size() > 0) {
                Bitmap image = (Bitmap) CityData.images.get(exp.image);
                if (image == null) {
                    image = (Bitmap) CityData.images.get("exp_banner");
                }

                pHolder.expImage.setImageBitmap(image);
            }

            // The tag icon shows only in builds where BuildFlags.tourism is set.
            if (BuildFlags.tourism) {
                pHolder.tagsIcon.setVisibility(View.VISIBLE);
            } else {
                pHolder.tagsIcon.setVisibility(View.GONE);
            }

            pHolder.detailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is read at click time rather than bind time, so a moved row
                    // still opens its own experience's link.
                    String url = ((ExperienceParser.Experience) items.get(pHolder.getAbsoluteAdapterPosition())).ticketUrl;
                    // The parser stores "" when there is no localized urlticket, so an empty value
                    // means the default ticket URL for the device language is used.
                    if (url.isEmpty()) {
                        url = JsonCityData.getURLticketSegunLocaleActual(Locale.getDefault().getLanguage());
                    }

                    actions.openUrl(url,getActivity());

                }
            });

            pHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // dualPane was set in onCreateView from whether the inflated layout contains
                    // the detail container.
                    if (dualPane) {
                        Bundle arguments = new Bundle();
                        arguments.putString(ExperienceDetailFragment.EXPERIENCE_KEY, pHolder.experience.id);
                        arguments.putStringArrayList(ARG_EXPERIENCIAS_CERCANAS, experiences_cercanas);
                        Fragment fragment = new ExperienceDetailFragment();
                        fragment.setArguments(arguments);
                        if (getParentFragmentManager() != null) {
                            // Replaces only the detail container, so the list stays visible beside
                            // it.
                            getParentFragmentManager().beginTransaction().replace(R.id.cityexpedition_detail_layout, fragment).commit();
                        }
                    } else {
                        Bundle arguments = new Bundle();
                        arguments.putString(ExperienceDetailFragment.EXPERIENCE_KEY, pHolder.experience.id);
                        arguments.putStringArrayList(ARG_EXPERIENCIAS_CERCANAS, experiences_cercanas);
                        // Single pane: ActivityMain opens the detail section with the same
                        // arguments.
                        ActivityMain.getInstance().openSection(ActivityMain.Section.experienciaDetail, arguments);
                    }

                }
            });
        }

        @Override
        public ExperienceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_experiencia_content, parent, false);
            return new ExperienceViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every row holder comes from onCreateViewHolder as an ExperienceViewHolder, so this
            // cast holds.
            this.bindExperience((ExperienceAdapter.ExperienceViewHolder) holder, position);
        }

        /**
         * Looks up the row's views once per inflation; experience is set again on each bind.
         */
        class ExperienceViewHolder extends RecyclerView.ViewHolder {

            final TextView numberTextView;
            final TextView experienceTextView;
            final TextView tagsTextView;
            final TextView priceTextView;
            final TextView priceText;
            final ImageView expImage;
            final View mView;
            final Button detailBtn;
            final View tagsIcon;
            ExperienceParser.Experience experience;

            ExperienceViewHolder(View pView) {
                super(pView);
                mView = pView;
                numberTextView = pView.findViewById(R.id.route_exp_number);
                experienceTextView = pView.findViewById(R.id.route_title);
                priceText = pView.findViewById(R.id.route_price_text);
                priceTextView = pView.findViewById(R.id.route_price);
                expImage = pView.findViewById(R.id.route_image);
                tagsTextView = pView.findViewById(R.id.route_tags);
                detailBtn = pView.findViewById(R.id.route_details_btn);
                tagsIcon = pView.findViewById(R.id.route_tags_icon);
            }
        }
    }
}
