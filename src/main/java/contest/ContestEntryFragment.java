/*
 * Collects a raffle entry (first name, surname, email, country and acceptance of the terms) and
 * posts it as JSON to the raffle endpoint. The country list lives in the shared
 * MyApplication.controller.countries. If that list is null or empty when the view is built, it is
 * fetched from the countries endpoint in the device language, and showPaises then loads it into
 * the spinner. The spinner listener keeps selectedPais in step with the list. The no-argument
 * sendEntry validates the form and hands off to the overload that sends the request. Each response
 * path, for both requests, dismisses the shared progress handle ph and shows one alert.
 */
package contest;

import app.network.ApiEndpoints;
import app.network.VolleyRequestSender;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltaro.cityss.CityData;
import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.lineasjson.JsonCityData;
import com.taltaro.cityss.lineasjson.obtenerpaises.Pais;
import com.taltaro.cityss.util.ContactActions;
import com.taltaro.cityss.util.UiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ContestEntryFragment extends Fragment{
    /**
     * Class name passed as the request tag to VolleyRequestSender for both the countries and the
     * entry request.
     */
    private final String tag = getClass().getName();

    private Context context;
    private FragmentActivity activity;
    private EditText nombre;
    private EditText apellido;
    private EditText mail;
    private CheckBox acepto;
    private Spinner spPais;
    /**
     * Progress indicator shared by both requests; it is created in onCreateView before either
     * request can start, and every listener dismisses it.
     */
    private UiHelper.ProgressHandle ph;
    private ContactActions urlOpener;
    /**
     * Country chosen in the spinner, or null while the placeholder is selected; sendEntry treats
     * null as an incomplete form.
     */
    private Pais selectedPais;

    private void initializeSpinnerPaises() {

        spPais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Reset first so that moving back to the placeholder clears an earlier choice.
                selectedPais = null;

                // Position 0 is the "select country" placeholder
                if (position > 0) {
                    // The adapter list has the placeholder prepended, so spinner position p maps
                    // to countries index p - 1; for example, position 3 selects countries.get(2).
                    selectedPais = MyApplication.controller.countries.get(position - 1);
                }
            }

            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });
    }

    private void obtenerPaises(){

        String url = ApiEndpoints.getCountriesUrl(Locale.getDefault().getLanguage());

        VolleyRequestSender request = new VolleyRequestSender(url);

        request.setListener(new Response.Listener<JSONObject>(){

            @Override
            public void onResponse(JSONObject response){

                // Dismisses the progress that onCreateView showed before starting this request.
                ph.dismiss();

                // The converted list replaces the shared cache, so later instances of this
                // fragment find it filled and skip this request.
                MyApplication.controller.countries = (ArrayList<Pais>) Convert_lineasjson2lineas.ConvertPaises(response.toString());
                showPaises();
            }
        });

        request.setErrorListener(new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                // A failed countries request shares the dismiss-and-alert path of a failed entry,
                // and the spinner gets no adapter.
                showSendError();
            }
        });

        request.sendGetRequest(context, tag, true);
    }

    private void showPaises(){
        //Creamos adapter para el spinner con el id del spinner
        ArrayList<Pais> countries = MyApplication.controller.countries;

        // A null or empty list leaves the spinner untouched.
        if(countries!=null && countries.size()!=0){
            List<String> list = new ArrayList<>();
            // Placeholder at index 0, which the selection listener treats as no country.
            list.add(getString(R.string.select_pais));

            for (int i = 0; i < MyApplication.controller.countries.size(); i++) {
                list.add(MyApplication.controller.countries.get(i).getPais());
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, R.layout.custom_spinner_item, list);

            spPais.setAdapter(dataAdapter);
        }
    }

    /**
     * Validates the form and sends it only when every check passes. Each text check is combined
     * with existenPaisesCargados, which is true exactly when a country is selected. With no
     * country the form has already failed, so the text checks can only confirm that result.
     */
    private void sendEntry(){
        String Mail = mail.getText().toString();
        String nom = nombre.getText().toString();
        String apell = apellido.getText().toString();
        boolean isOkCamposRelleno = true;//devemos comprobar que están todos os campos cubertos

        boolean existenPaisesCargados = false;

        if(selectedPais==null){
            isOkCamposRelleno=false;
        }else{
            existenPaisesCargados=true;
        }

        // Fails on an empty address or on one that does not match Patterns.EMAIL_ADDRESS;
        // isInvalidEmail also covers the empty case.
        if( TextUtils.isEmpty(Mail) && existenPaisesCargados ||
                isInvalidEmail(Mail) && existenPaisesCargados
                 ){
            isOkCamposRelleno = false;
        }

        if( TextUtils.isEmpty(nom) && existenPaisesCargados){
            isOkCamposRelleno=false;
        }

        if( TextUtils.isEmpty(apell) && existenPaisesCargados){
            isOkCamposRelleno=false;
        }

        // The incomplete-fields alert comes before the terms check, so an unticked box is reported
        // only once every field is valid.
        if(!isOkCamposRelleno){//caso de que non estén todos os campos cubertos
            UiHelper.getInstance().showAlert(getString(R.string.toast_sorteo_camposnocompletos), context);
        }
        else if(acepto.isChecked()){

            // The address is lowercased before sending; the names are sent as typed.
            sendEntry(Mail.toLowerCase(),
                    nom,
                    apell,
                    selectedPais.getIdPais());
        }
        else {//caso de non aceptar términos e condicions
            UiHelper.getInstance().showAlert(getString(R.string.toast_sorteo_nocondiciones), context);
        }
    }

    /**
     * Posts the entry to the raffle endpoint while the progress is shown, and a success shows the
     * OK alert. On error, a 400 response whose body carries estado 600 or 601 gets its own alert.
     * Anything else falls through to the generic failure alert: no response, another status, no
     * parsable body, a missing or non-numeric estado, or another estado value.
     */
    private void sendEntry(final String Mail, final String nom, final String apell, Integer idPais){

        ph.show();

        String url = ApiEndpoints.getRaffleUrl();

        final VolleyRequestSender request = new VolleyRequestSender(url);

        request.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                request.logResponse(response);

                showSendSuccess();
            }
        });

        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                request.logError(error);

                ph.dismiss();

                // Set only when a specific alert was shown, so the generic alert below is not
                // shown as well.
                boolean responseOk = false;

                if(error.networkResponse!=null) {

                    NetworkResponse errorResponse = error.networkResponse;

                    if (errorResponse.statusCode == 400) {

                        JSONObject obj = Convert_lineasjson2lineas.ResponseBodyErrorVolley(error);

                        if (obj != null && !obj.isNull("estado")) {

                            int estado;
                            try {
                                estado = obj.getInt("estado");
                                if(estado==600){
                                    responseOk = true;
                                    UiHelper.getInstance().showAlert(getString(R.string.toast_sorteo_camposnocompletos), context);
                                }
                                else if(estado==601){
                                    responseOk = true;
                                    // The message is formatted with the current text of the mail
                                    // field, not the lowercased value that was sent.
                                    UiHelper.getInstance().showAlert(String.format(getString(R.string.toast_sorteo_participavocemail), mail.getText().toString()), context);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                if(!responseOk) {
                    UiHelper.getInstance().showAlert(getString(R.string.toast_sorteo_algoFueMal), context);
                }
            }
        });

        // The city and raffle ids come from the static CityData, not from the form.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("email", Mail);
            jsonBody.put("nombre", nom);
            jsonBody.put("apellido1", apell);
            jsonBody.put("ciudad", CityData.cityId);
            jsonBody.put("pais", idPais);
            jsonBody.put("id_sorteo", CityData.raffleId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.sendRequest(Request.Method.POST, jsonBody, context, tag, false);
    }

    /**
     * Returns true for null or empty text, and for any text that fails the platform email pattern.
     */
    private boolean isInvalidEmail(String email) {

        if (TextUtils.isEmpty(email)) {
            return true;
        }

        return !Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void showSendSuccess(){

        ph.dismiss();

        UiHelper.getInstance().showAlert(getString(R.string.toast_sorteo_ok), context);
    }

    private void showSendError(){

        ph.dismiss();

        UiHelper.getInstance().showAlert(getString(R.string.toast_sorteo_algoFueMal), context);
    }

    @Override
    public void onAttach(Context context){

        super.onAttach(context);

        // Kept for building adapters, alerts, requests and the progress handle.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        // Needed in onCreateView for the window input mode, and by the terms link to open its URL.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_entrada, container, false);

        // Keeps the soft keyboard hidden when the form first appears.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.
                        SOFT_INPUT_STATE_HIDDEN);

        urlOpener = new ContactActions();

        nombre = rootView.findViewById(R.id.nombre);
        apellido = rootView.findViewById(R.id.apellido);
        mail = rootView.findViewById(R.id.mail);
        acepto = rootView.findViewById(R.id.acepto);

        AppCompatTextView condiciones_sorteo = rootView.findViewById(R.id.condiciones_sorteo);
        condiciones_sorteo.setText(CityData.raffleTextEnd);

        TextView legales = rootView.findViewById(R.id.legales);

        legales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String lang = Locale.getDefault().getLanguage();

                // The terms URL is chosen by the device language code.
                String url = JsonCityData.getURLSorteSegunLocaleActual(lang);

                urlOpener.openUrl(url, activity);
            }
        });

        // Must exist before obtenerPaises runs, because that request's listeners dismiss it.
        ph = UiHelper.getInstance().createProgress(context);
        spPais = rootView.findViewById(R.id.pais);

        initializeSpinnerPaises();
        Button enviar = rootView.findViewById(R.id.enviar);

        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEntry();
            }
        });

        // Reuses the cached country list when present; otherwise it shows progress and fetches the
        // list, and obtenerPaises calls showPaises once it arrives.
        ArrayList<Pais> countries = MyApplication.controller.countries;

        if(countries!=null && countries.size()!=0){
            showPaises();
        }
        else{
            ph.show();
            obtenerPaises();
        }

        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Sets the main activity to the raffle section with this screen's title each time the
        // fragment resumes.
        ActivityMain.getInstance().updateForSection(ActivityMain.Section.sorteo, getString(R.string.titulo_entra));
    }
}
