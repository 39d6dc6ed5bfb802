/*
 * Shows links to the city's social channels and web site, each opening its URL through
 * ContactActions. onCreateView copies the four URLs from CityData into fields before binding the
 * click listeners, and the listeners read those fields at click time. On a configuration change
 * the layout is inflated again into the existing root view and the listeners are rebound, reusing
 * the stored URLs.
 */
package social;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.taltaro.cityss.CityData;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.util.ContactActions;

public class SocialFragment extends Fragment{

    private ContactActions urlOpener;
    /**
     * Empty until onCreateView fills all four URL fields from CityData.
     */
    private String FIRST_URL="";
    private String SECOND_URL="";
    private String THIRD_URL="";
    private String FOURTH_URL="";

    private void initControllers(View parent){
        ConstraintLayout canal_f;
        ConstraintLayout canal_t;
        ConstraintLayout canal_i;

        canal_f = parent.findViewById(R.id.canal_f);
        canal_f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the field at click time, so it uses whatever value onCreateView stored.
                urlOpener.openUrl(FIRST_URL, getActivity());
            }
        });

        canal_t = parent.findViewById(R.id.canal_t);
        canal_t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                urlOpener.openUrl(SECOND_URL, getActivity());
            }
        });

        canal_i = parent.findViewById(R.id.canal_i);
        canal_i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                urlOpener.openUrl(THIRD_URL, getActivity());
            }
        });

        AppCompatButton btn_ct = parent.findViewById(R.id.btn_ct);
        btn_ct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                urlOpener.openUrl(FOURTH_URL, getActivity());
            }
        });
    }

    private void reinitializeViews(LayoutInflater inflater, ViewGroup container){

        // Clears the old children so the new layout does not stack on top of them.
        container.removeAllViewsInLayout();

        // With a root and no attach flag, inflate attaches the layout to the container and returns
        // the container, so initControllers searches within it.
        View rootView = inflater.inflate(R.layout.fragment_social, container);

        initControllers(rootView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LayoutInflater li = LayoutInflater.from(getActivity());
        // The fragment's own root view serves as the container; when the fragment has no view this
        // is null and nothing is redone.
        ViewGroup container = (ViewGroup) getView();

        if (container != null) {
            reinitializeViews(li,container);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){


        View rootView = inflater.inflate(R.layout.fragment_social, container, false);

        urlOpener = new ContactActions();

        FIRST_URL = CityData.facebook;
        SECOND_URL = CityData.twitter;
        THIRD_URL = CityData.instagram;
        FOURTH_URL = CityData.web;

        initControllers(rootView);

        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Sets the main activity to the social section with this screen's title on each resume.
        ActivityMain.getInstance().updateForSection(ActivityMain.Section.twitter, getString(R.string.titulo_social));
    }
}
