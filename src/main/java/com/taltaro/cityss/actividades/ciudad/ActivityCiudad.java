/*
 * Lets the user pick a city, or picks one without a tap, downloads that city's data and then opens
 * the main or welcome screen. Each resume either waits for a first location fix or goes straight
 * to loadCitiesForLocation, which fetches the list by coordinates with Volley or parses JSON built
 * into the app; every path ends in parseCities and populateList. When selectedCityId is set,
 * populateList passes that city's url to CityDataDownloader, and onResult either navigates or
 * shows a retry dialog. The static selectedCityId, the loading and locationReceived flags and the
 * shared loadingDialog tie these steps together, while CityAdapter reports taps back through
 * onCitySelected.
 */
package com.taltaro.cityss.actividades.ciudad;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltaro.cityss.CityData;
import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.actividades.welcome.ActivityWelcome;
import com.taltaro.cityss.lineasjson.JsonCityData;
import com.taltaro.cityss.util.UiHelper;
import com.taltaro.cityss.util.LocationHelper;
import com.taltaro.cityss.util.NotificationPoller;

import app.config.BuildFlags;
import app.download.CityDataDownloader;
import app.network.ApiEndpoints;
import app.network.RequestQueueHolder;
import app.network.VolleyRequestSender;
import app.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for list taps, dialog buttons, location updates and download
 * results, so every asynchronous step comes back into this class.
 */
public class ActivityCiudad extends BaseActivity implements CitySelectionListener,
		UiHelper.OnDialogButtonListener,
		LocationHelper.LocationUpdateListener,
		CityDataDownloader.ResultCallback {

	private RecyclerView cityList;
	private CityAdapter adapter;
	private CitySelectionListener listener;

	/**
	 * Last "cities" array parsed; populateList reads its entries by index.
	 */
	private JSONArray citiesJson;
	/**
	 * Cleared once navigation starts and set again in onStart; onStop disconnects location only
	 * while this is still true.
	 */
	private boolean visible = true;
	/**
	 * True from the start of a city download until its result or the next resume; while it is set,
	 * populateList leaves the dialog showing.
	 */
	private boolean loading = false;
	/**
	 * Used as the Volley request tag, so cancelRequests drops only this screen's pending requests.
	 */
	private final String className = getClass().getName();
	private UiHelper.ProgressHandle loadingDialog;

	/**
	 * Codes passed to showDialog and read back in onButtonClick to decide which step to retry.
	 */
	private final int citiesErrorCode = 1;
	private final int downloadErrorCode = 2;

	/**
	 * Static, so it outlives this activity; when non-null, populateList downloads that city
	 * without waiting for a tap.
	 */
	public static String selectedCityId;
	private CityItem selectedCity;

	/**
	 * Lets only the first location fix after each resume reload the list.
	 */
	private boolean locationReceived = false;

	/**
	 * Reports back through onResult; its listener field is cleared in onDestroy.
	 */
	private CityDataDownloader loader;
	
	//!----------------!\\
	//!----MÉTODOS----!\\
	//!----------------!\\
	
	private void openMainActivity() {
		if (BuildFlags.debugLog)
			Log.d("cityidentity", "AbrirMenuPrincipal");
		Intent localIntent = new Intent(this, ActivityMain.class);
		// The main screen starts in a new task with the old task cleared, so Back cannot return to
		// this screen.
		localIntent.setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TASK
			);

		// Compares the loaded city with CityData.cityId before loadedCityId is cleared, so
		// statsPending is set only when the city really differs or nothing was loaded.
		if ((ActivityMain.loadedCityId == null) || (!ActivityMain.loadedCityId.equals(CityData.cityId)))
			MyApplication.controller.statsPending = true;
		ActivityMain.loadedCityId = null;
		// With visible false, the onStop that follows skips the location disconnect.
		visible = false;
		loading = false;
		startActivity(localIntent);
		
	}
	/**
	 * Same bookkeeping as openMainActivity but without the task flags, so this screen stays on the
	 * back stack.
	 */
	private void openWelcomeActivity() {
		if (BuildFlags.debugLog)
			Log.d("cityidentity", "AbrirWelcome");
		Intent localIntent = new Intent(this, ActivityWelcome.class);

		if ((ActivityMain.loadedCityId == null) || (!ActivityMain.loadedCityId.equals(CityData.cityId)))
			MyApplication.controller.statsPending = true;
		ActivityMain.loadedCityId = null;
		visible = false;
		loading = false;

		startActivity(localIntent);
	}
	
	//!-----------------------!\\
	//!----MÉTODOS ANDROID----!\\
	//!-----------------------!\\
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activitycity);

        // setNavigationBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getWindow().setNavigationBarColor(ContextCompat.getColor(this, 2131034172));

		// The adapter receives this activity as its CitySelectionListener.
		listener = this;
		loader = new CityDataDownloader();

		if (BuildFlags.debugLog) Log.d("cityidentity", "-- onCreate --");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

		// Created once here, then shown or dismissed by each loading step and shown again on every
		// resume.
		loadingDialog = UiHelper.getInstance().createProgress(this);
		cityList = findViewById(R.id.cityList);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		cityList.setLayoutManager(linearLayoutManager);

		// Starts empty; rows arrive from populateList.
		adapter = new CityAdapter(new ArrayList<CityItem>(), listener);
		cityList.setAdapter(adapter);

		setupFooter();
		setupLanguageButton();

		// Inicializar URL de la API
		ApiEndpoints.initialize();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog and clears the downloader's listener field before the activity goes
		// away.
		loadingDialog.dismiss();
		listener = null;
		loader.listener = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (BuildFlags.debugLog) Log.d("cityidentity", "-- onPause --");
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// Location is stopped on every pause and its listener detached; onResume or the permission
		// result connects again.
		LocationHelper.getInstance().disconnect("ActivityCiudad");
		LocationHelper.getInstance().listener = null;
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 100 is matched here; the permission request itself is made inside
		// LocationHelper. Both fine and coarse location are checked again before connecting.
		if (requestCode == 100) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				LocationHelper.getInstance().connect(this);
				LocationHelper.getInstance().listener = this;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (loadingDialog != null) {
			// The dialog stays up until a list loads, an error dialog appears or a download
			// starts.
			loadingDialog.show();
		}
		// Resets the flag each time the screen resumes, so a download left unfinished on leaving
		// the screen does not keep the dialog logic waiting. The first fix after each resume
		// reloads the list and ends the dialog shown above.
		loading = false;
		locationReceived = false;

		// With a city already chosen, the list is hidden and the text says the city is loading,
		// because populateList will download it without a tap.
		int warningText = R.string.SelectCity;
		if (selectedCityId != null) {
			warningText = R.string.LoadingCity;
			cityList.setVisibility(View.INVISIBLE);
		} else {
			cityList.setVisibility(View.VISIBLE);
		}
		TextView warningTextView = findViewById(R.id.cityWarning);
		warningTextView.setText(warningText);

		cityList.setVisibility( selectedCityId == null ? View.VISIBLE : View.INVISIBLE );

		// Multi-city builds with no chosen city wait for the first location fix when permission is
		// held; otherwise the list loads at once and permission is requested, and a grant later
		// connects and reloads on the first fix.
		if (BuildFlags.multiCity && selectedCityId == null) {
			if (LocationHelper.getInstance().hasLocationPermission(this)) {
				LocationHelper.getInstance().connect(this);
				LocationHelper.getInstance().listener = this;
			} else {
				loadCitiesForLocation();
				LocationHelper.getInstance().requestLocationPermission(this);
			}
		} else {
			loadCitiesForLocation();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (BuildFlags.debugLog) Log.d("cityidentity", "-- onStart --");
		visible = true;
	}

	@Override
	protected void onStop() {
		if (BuildFlags.debugLog) Log.d("cityidentity", "-- onStop --");
		if (visible) {
			LocationHelper.getInstance().disconnect("ciudad_onstop");
		}
		// Pending city-list requests tagged with className are cancelled whenever the screen
		// stops.
		RequestQueueHolder.getInstance(this).cancelRequests(className);
		super.onStop();
	}

	//!-----------------------!\\
	//!----CONFIGURACIÓN UI---!\\
	//!-----------------------!\\

	private void setupFooter() {
		// Footer texts for the device language come from config.web_intl: entries 0 and 1 form the
		// two-line label and entry 2 is the link opened on tap.
		String userLang = Locale.getDefault().getLanguage();
		JSONArray textos = null;
		try {
			textos = JsonCityData.getTextosIdioma(MyApplication.controller.config.web_intl, userLang);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// With no texts the info area is hidden and no click handler is set.
		if (textos == null || textos.length() == 0) {
			findViewById(R.id.info).setVisibility(View.GONE);
		} else {
			TextView city = this.findViewById(R.id.cityName);
			if (textos != null && textos.length() >= 2) {
				try {
					city.setText(textos.getString(0) + "\n" + textos.getString(1));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			findViewById(R.id.ciudad_info).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Texts are looked up again at click time, so the language in effect when the
					// user taps is used.
					String userLang = Locale.getDefault().getLanguage();
					JSONArray textos = null;
					try {
						textos = JsonCityData.getTextosIdioma(MyApplication.controller.config.web_intl, userLang);
						if (textos != null) {
							// The link is the third text.
							if (textos.length() > 2) {
								String url = textos.getString(2);
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(intent);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void setupLanguageButton() {
		final Button button = findViewById(R.id.develop_btnLang);
		// Only development builds show this button.
		if (BuildFlags.developmentBuild) {
			button.setVisibility(View.VISIBLE);
			button.setText(MyApplication.controller.development ? R.string.next_LangPro : R.string.next_LangDesa);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The toggled preference is saved and committed before the endpoints are
					// rebuilt and the list reloaded, in that order.
					boolean development = !MyApplication.controller.development;
					MyApplication.controller.dataSource.setDevelopment(development);
					MyApplication.controller.dataSource.commit();
					button.setText(development ? R.string.next_LangPro : R.string.next_LangDesa);
					ApiEndpoints.initialize();
					loadCitiesForLocation();
				}
			});
		} else {
			button.setVisibility(View.GONE);
		}
	}

	//!-----------------------!\\
	//!-----CARGA DE DATOS----!\\
	//!-----------------------!\\

	private void loadBundledCities() {
		// Datos de ciudad incluidos en la app
		parseCities("{\"cities\":[{\"v\":\"20210723\",\"id\":\"mad\",\"url\":\"http://server.example/app-context-root/jersey\",\"nom\":[{\"l\":\"en\",\"t\":[\"Madrid\"]},{\"l\":\"es\",\"t\":[\"Madrid\"]}]}]}");
	}

	private void loadCityFromUrl(String url) {
		// The progress dialog is dismissed when the download starts; loading stays true until
		// onResult or the next resume.
		loadingDialog.dismiss();
		loading = true;

		loader.start(url, this, this, this, true);
	}

	private void requestCitiesByCoordinates(String latitude, String longitude) {
		// Earlier requests tagged with className are cancelled and the list emptied, so only this
		// request's response fills it.
		loadingDialog.show();
		adapter.clear();
		RequestQueueHolder.getInstance(this).cancelRequests(className);

		String url = ApiEndpoints.getCitiesUrl(latitude, longitude);
		VolleyRequestSender sender = new VolleyRequestSender(url);
		sender.setListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				sender.logResponse(response);
				// The response is turned back into a string so it goes through the same
				// parseCities path as the bundled JSON.
				parseCities(response.toString());
			}
		});
		sender.setErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				sender.logError(error);
				showConnectionError();
			}
		});
		sender.sendGetRequest(this, className, false);
	}

	private void loadCitiesForLocation() {
		// In a development build the development preference can turn on the network or
		// bundled path; otherwise BuildFlags.multiCity alone decides.
		if (BuildFlags.developmentBuild ? (BuildFlags.multiCity || MyApplication.controller.development) : BuildFlags.multiCity) {
			if (BuildFlags.bundledCities) {
				loadBundledCities();
			} else {
				// Missing coordinates are sent as "0.0", so the request still goes out before any
				// fix.
				LocationHelper.LocationData location = LocationHelper.getInstance().getCoordinates();
				String latitude = location.latitude != null ? location.latitude : "0.0";
				String longitude = location.longitude != null ? location.longitude : "0.0";
				requestCitiesByCoordinates(latitude, longitude);
			}
		} else {
			parseCities(BuildFlags.bundledCitiesJson);
		}
	}

	//!--------------------!\\
	//!-----PARSEO JSON----!\\
	//!--------------------!\\
	private void parseCities(String response) {
		try {
			// A null string only shows a toast; malformed JSON or a missing "cities" key shows the
			// retry dialog under citiesErrorCode.
			if (response != null) {
				JSONObject jsonResponse = new JSONObject(response);
				citiesJson = jsonResponse.getJSONArray("cities");
				// Production single-city builds force the fixed city, so populateList goes
				// straight to loading it.
				if (!BuildFlags.developmentBuild && !BuildFlags.multiCity) {
					selectedCityId = BuildFlags.fixedCityId;
				}
				populateList();
			} else {
				Toast.makeText(this, R.string.null_JSON, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showConnectionError();
		}
	}

	//!-----------------------!\\
	//!---POBLAR LISTA UI-----!\\
	//!-----------------------!\\

	private void populateList() throws JSONException {
		int size = citiesJson.length();
		String cityUrl = null;
		// An empty array leaves the current rows as they are, but a set selectedCityId still leads
		// to loadCityFromUrl below.
		if (size > 0) {
			ArrayList<CityItem> cities = new ArrayList<CityItem>();
			for (int i = 0; i < size; i++) {
				String selectedId = null;
				CityItem item = new CityItem();
				JSONArray textos = citiesJson.getJSONObject(i).getJSONArray("nom");
				if (selectedCityId != null) {
					String id = citiesJson.getJSONObject(i).getString("id");
					if (id.equals(selectedCityId)) {
						cityUrl = citiesJson.getJSONObject(i).getString("url");
						selectedId = id;
					}

				}
				// The name is the first text that getTextosIdiomaActual returns from the entry's
				// "nom" array for the current language.
				item.name = JsonCityData.getTextosIdiomaActual(textos).getString(0);
				// selectedId is set only for the selected city's entry; every other entry keeps its own
				// id and url, while cityUrl is kept for the download below.
				if (selectedId != null) {
					item.id = selectedId;
				} else {
					item.id = citiesJson.getJSONObject(i).getString("id");
				}
				if (selectedId != null) {
					item.url = cityUrl;
				} else {
					item.url = citiesJson.getJSONObject(i).getString("url");
				}
				// Icons come from config.recursos by id; otherwise from a drawable named after the
				// id, decoded with inScaled off so no density scaling is applied.
				if (MyApplication.controller.config.recursos.containsKey(item.id)) {
					item.icon = MyApplication.controller.config.recursos.get(item.id);
				} else {
					BitmapFactory.Options iconOptions = new BitmapFactory.Options();
					iconOptions.inScaled = false;
					item.icon = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(item.id, "drawable", getPackageName()), iconOptions);
				}

				cities.add(item);
				// The selected city is remembered so that a retry after a failed download loads
				// it again.
				if (selectedId != null) {
					selectedCity = item;
				}
			}

			// Rows are replaced only after every entry has parsed; a JSONException midway
			// propagates to parseCities and shows the retry dialog.
			adapter.clear();
			adapter.addItems(cities);
		}
		// Example: three entries with selectedCityId matching the second lists all three, sets
		// selectedCity to the second and downloads its url; with no chosen city the dialog is
		// dismissed unless a download is already running.
		if (selectedCityId != null) {
			loadCityFromUrl(cityUrl);
		} else if (!loading) {
			loadingDialog.dismiss();
		}
	}

	private void showConnectionError() {
		loadingDialog.dismiss();
		// Button 2 of this dialog reaches onButtonClick with citiesErrorCode and reloads the list.
		UiHelper.getInstance().showDialog(
				getString(R.string.error_alert_title),
				getString(R.string.error_alert_message),
				getString(R.string.error_alert_btnCancel),
				getString(R.string.error_alert_btnOK),
				0,
				citiesErrorCode,
				this,
				this
		);
	}

	//!-----------------------!\\
	//!---CALLBACKS (IMPLS)--!\\
	//!-----------------------!\\

	@Override
	public void onCitySelected(CityItem item) {
		// A tap downloads the tapped city directly and leaves selectedCityId unchanged.
		selectedCity = item;
		loadCityFromUrl(item.url);
	}

	@Override
	public void onButtonClick(int code, int button) {
		// Button 2 retries the step that failed: the city list for citiesErrorCode, the download for
		// downloadErrorCode.
		if (code == citiesErrorCode) {
			if (button == 2) {
				loadCitiesForLocation();
			}
		} else if (code == downloadErrorCode) {
			if (button == 2) {
				if (selectedCity != null ) {
					loadCityFromUrl(selectedCity.url);
				} else {
					loadingDialog.dismiss();
				}
			}
		}
	}

	@Override
	public void onLocationUpdated(Location location) {
		// Later fixes are ignored until onResume clears the flag.
		if (!locationReceived) {
			locationReceived = true;
			loadCitiesForLocation();
		}
	}

	@Override
	public void onLocationFailed() {
		// A failure before any fix still loads the list with whatever coordinates are known, and
		// the flag stays clear so a later fix can reload it.
		if (!locationReceived) {
			loadCitiesForLocation();
		}
	}

	@Override
	public void onResult(CityDataDownloader.DownloadResult downloadResult) {
		// Both OK results count as success. The welcome screen is shown only when tourism
		// is set and the city differs from the one loaded.
		if ((downloadResult == CityDataDownloader.DownloadResult.OK) || (downloadResult == CityDataDownloader.DownloadResult.OK_Existen_Datos)) {

			// NotificationPoller is cleared before either screen opens.
			NotificationPoller.getInstance().clear();
			if (BuildFlags.tourism) {
				if ((ActivityMain.loadedCityId == null) || (!ActivityMain.loadedCityId.equals(CityData.cityId))) {
					openWelcomeActivity();
					return;
				}
			}
			openMainActivity();
		} else {
			// Error
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// Resetting loading lets populateList dismiss the dialog again; button 2 of this
			// dialog retries selectedCity's url.
			loading = false;
			UiHelper.getInstance().showDialog(
					getString(R.string.error_alert_title),
					getString(R.string.error_alert_message),
					getString(R.string.error_alert_btnCancel),
					getString(R.string.error_alert_btnOK),
					0,
					downloadErrorCode,
					this,
					this
			);
		}
	}

}
