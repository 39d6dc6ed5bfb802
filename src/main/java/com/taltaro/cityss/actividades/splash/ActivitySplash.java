/*
 * Splash screen that waits about one second from construction, then on a background thread
 * requests the server configuration and moves on. A successful response is stored through
 * Convert_lineasjson2lineas before navigating. On failure it still navigates if city data is
 * already loaded; otherwise it shows an exit/retry dialog whose choice comes back through
 * onButtonClick. The request carries the class name as its tag so onDestroy can cancel it, and the
 * thread checks isDestroyed so a closed screen never starts one.
 */
package com.taltaro.cityss.actividades.splash;

import app.network.ApiEndpoints;
import app.network.RequestQueueHolder;
import app.network.VolleyRequestSender;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.ciudad.ActivityCiudad;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.util.UiHelper;

import java.util.Date;

import org.json.JSONObject;

public class ActivitySplash extends AppCompatActivity implements UiHelper.OnDialogButtonListener {

    private final String tag = ActivitySplash.class.getName();
    private final long delaySeconds = 1;
    /**
     * Set at construction, so the wait in onCreate counts from here: if onCreate runs 300 ms
     * later, waitTime is 1000 - 300 = 700 ms; past 1000 ms it is negative and the sleep is
     * skipped.
     */
    private final Date startTime = new Date();
    private final String className = this.getClass().getName();
    private final int maxReiterations = 1;
    private long waitTime;
    /**
     * Read from the launching intent and passed on only when the next screen is ActivityMain.
     */
    private boolean openNotification = false;

    /**
     * Data already loaded leads to ActivityMain, otherwise to ActivityCiudad to pick a city;
     * finishing keeps back from returning to the splash.
     */
    private void navigateToNextScreen() {
        Intent intent;
        if (MyApplication.isDataLoaded(this)) {
            intent = new Intent(this, ActivityMain.class);
            intent.putExtra("openNotification", openNotification);
        } else {
            intent = new Intent(this, ActivityCiudad.class);
        }

        startActivity(intent);
        this.finish();
    }

    private void askForConfig(){
        String url = ApiEndpoints.getConfigurationUrl();
        VolleyRequestSender request = new VolleyRequestSender(url);

        request.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object){
                request.logResponse(object);
                applyConfiguration(object.toString());
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error){
                request.logError(error);
                ActivitySplash.this.handleRequestError();
            }
        });

        // The tag must match the one cancelled in onDestroy, or a late response could still
        // navigate from a closed screen.
        request.sendGetRequest(this, className, false);
    }

    /**
     * With loaded data the app can go on with what it has; with none it must ask the user to retry
     * or exit.
     */
    private void handleRequestError(){
        if (MyApplication.isDataLoaded(this)) {
            navigateToNextScreen();
        } else {
            UiHelper.getInstance().showDialog(
                    getString(R.string.msg_info),
                    getString(R.string.NETWORK_ERROR),
                    getString(R.string.salir),
                    getString(R.string.reiterar),
                    0,
                    1,
                    this,
                    this
            );
        }
    }

    /**
     * ConvertConfiguracion swallows its own errors, so navigation happens even when the
     * configuration body is unusable.
     */
    private void applyConfiguration(String data) {
        Convert_lineasjson2lineas.ConvertConfiguracion(data);
        navigateToNextScreen();
    }

    @Override
    public void onButtonClick(int requestCode, int buttonType){
        // Only the network-error dialog's code 1 is handled; button type 2 sends a new request,
        // and any other button closes the splash.
        if (requestCode == 1) {
            if (buttonType == 2){
                askForConfig();
            } else {
                finish();
            }

        }
    }

    /**
     * Runs askForConfig off the main thread after the remaining delay; if the sleep is interrupted
     * the request is still sent, unless the screen was closed or recreated in the meantime.
     */
    private class StartupDelayThread extends Thread {
        @Override
        public void run() {
            if (waitTime > 0){
                try {
                    Thread.sleep((int)waitTime);
                } catch (Exception ex) {
                    Log.e(tag, ex.getMessage() != null ? ex.getMessage() : "");
                }
            }
            if (!isDestroyed()) {
                askForConfig();
            }
        }
    }

    /**
     * A request still running for a closed or recreated screen is dropped, so it neither opens the
     * next screen nor shows a dialog.
     */
    @Override
    protected void onDestroy() {
        RequestQueueHolder.getInstance(this).cancelRequests(className);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // setNavigationBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        }

        // Must run before the delay thread calls isDataLoaded.
        MyApplication.initOnce(getApplication());

        Bundle extras = getIntent().getExtras();
        if (extras != null){
            // A missing extra leaves the flag false.
            openNotification = extras.getBoolean("openNotification", false);
        }

        // Keep the splash visible for at least one second since construction
        waitTime = delaySeconds * 1000L - (new Date().getTime() - startTime.getTime());
        (new StartupDelayThread()).start();
    }

    /**
     * The constructor runs the startTime initializer that the splash delay is measured from.
     */
    public ActivitySplash() {
        super();
    }
}
