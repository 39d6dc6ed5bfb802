/*
 * Shows the contact screen from CityData.phone, CityData.email and CityData.schedule and wires
 * each entry to ContactActions for calls, email and WhatsApp. A call first asks for CALL_PHONE.
 * The call itself is placed only when onPermissionResult, inherited from PermissionFragment,
 * receives request code 1 with a granted result. On a configuration change, the layout is inflated
 * again into the existing root and all listeners are bound again.
 */
package contact;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.taltaro.cityss.CityData;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.util.ContactActions;

import permission.PermissionFragment;

public class ContactFragment extends PermissionFragment {

    /**
     * Created in onCreateView, so the click handlers that use it only run once the view exists.
     */
    private ContactActions actions;
    private FragmentActivity activity;

    private String phoneString = "";
    /**
     * The WhatsApp entries use this fixed value; only the call path uses the value copied from
     * CityData.phone.
     */
    private String phone = "+34 600 000 000";
    private String email = "";

    /**
     * Binds texts and listeners inside rootView; it runs for the first inflation and again after
     * each configuration change, so every listener is set again on the new views.
     */
    private void setupViews(View rootView){

        TextView phoneView = rootView.findViewById(R.id.contact_text);
        phoneView.setText(phoneString);
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCall();
            }
        });

        TextView horarioView = rootView.findViewById(R.id.contact_horario_text);
        horarioView.setText(CityData.schedule);
        horarioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        ImageButton phoneImgButton = rootView.findViewById(R.id.btn_phone);
        phoneImgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCall();
            }
        });

        TextView emailView = rootView.findViewById(R.id.email_text);
        emailView.setText(email);
        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actions.sendEmail(email,activity);
            }
        });

        TextView wspView = rootView.findViewById(R.id.contact_wsp_text);
        wspView.setText("WhatsApp\n"+phone);
        wspView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actions.openWhatsApp(phone,activity);
            }
        });

        ImageButton wspImgButton = rootView.findViewById(R.id.btn_whatsapp);
        wspImgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actions.openWhatsApp(phone,activity);
            }
        });

        ImageButton emailImgButton = rootView.findViewById(R.id.btn_email);
        emailImgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actions.sendEmail(email,activity);
            }
        });

    }

    private void reloadView(LayoutInflater pInflater, ViewGroup pContainer) {
        // Clears the old children so the new inflation does not stack on them; inflating with
        // pContainer as root attaches the layout and returns pContainer, so setupViews searches
        // the whole container.
        pContainer.removeAllViewsInLayout();
        View _view = pInflater.inflate(R.layout.layout_contacto_content, pContainer);

        setupViews(_view);

    }

    // The call is placed from onPermissionResult once CALL_PHONE (request code 1) is granted.
    private void requestCall() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1);
    }

    @Override
    public void onPermissionResult(int requestCode,
                                   String[] permissions, int[] grantResults) {
        // Code 1 matches the one sent by requestCall; a denied or empty result places no call.
        if (requestCode == 1) {
            // Request for phone call permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted: place the call.
                actions.callPhone(phoneString,activity);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater _inflater = LayoutInflater.from(activity);
        // The fragment's root, reused as the container; nothing happens before the view exists.
        ViewGroup view = (ViewGroup)getView();
        if(view != null) {
            reloadView(_inflater,view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored for the permission request and for the ContactActions calls made from click
        // listeners.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_contacto_content, container, false);

        actions = new ContactActions();

        // Copied each time the view is created; the configuration reload reuses these copies
        // without reading CityData again.
        phoneString = CityData.phone;
        email = CityData.email;

        setupViews(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the activity's section and title each time this screen comes back to the front.
        ActivityMain.getInstance().updateForSection(ActivityMain.Section.contacto, getString(R.string.Contact));
    }

}
