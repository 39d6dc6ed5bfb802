/*
 * Polls a stop-status endpoint on a timer and shows each new notification it returns as a banner,
 * one at a time. The timer's runnable moves to the activity's UI thread to fetch. Notifications
 * whose id has not been seen before are queued, and the head of the queue is shown. Tapping the
 * banner drops the head and shows the next one; the timer is started again only when the queue is
 * empty or the fetch fails. The single shared instance follows the activity lifecycle: onResume
 * binds it to an activity and starts polling, and onPause stops the timer, cancels its requests
 * and detaches the banner.
 */
package com.taltaro.cityss.util;

import android.app.Activity;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltaro.cityss.R;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.lineasjson.JsonCityData;
import com.taltaro.cityss.lineasjson.Notificacion;
import app.config.BuildFlags;
import app.network.ApiEndpoints;
import app.network.RequestQueueHolder;
import app.network.VolleyRequestSender;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPoller {
    /**
     * Tags every poll request so that onPause can cancel them as a group.
     */
    private final String tag = getClass().getName();
    private static NotificationPoller instance;
    /**
     * Passed to each new ProgressCountdown that startPolling creates.
     */
    private final long pollIntervalSeconds = 60;
    private ProgressCountdown pollTimer;
    /**
     * FIFO queue whose head, at index 0, is the notification currently on screen; only
     * consumeNotification and clear remove entries.
     */
    private final ArrayList pendingNotifications = new ArrayList<Notificacion>();
    /**
     * Every notification ever queued, keyed by idNotificacion, so a later poll that returns it
     * again does not queue it twice; only clear forgets them.
     */
    private final SparseArray shownNotifications = new SparseArray<>();
    private Activity activity;

    /**
     * Timer callback that runs the fetch on the activity's UI thread; if no activity has been
     * stored yet, the tick does nothing.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fetchNotifications();
                    }
                });
            }
        }
    };

    /**
     * The size guard makes this harmless on an empty queue, for example when clear ran while a
     * banner was still showing and it was then tapped.
     */
    private void consumeNotification() {
        if (pendingNotifications.size() > 0) {
            pendingNotifications.remove(0);
        }
        checkPendingNotifications();
    }

    /**
     * Shows the next banner if one is waiting; with an empty queue it restarts the poll timer, so
     * a fresh poll is only scheduled from here once every queued banner is gone.
     */
    private void checkPendingNotifications() {
        if (BuildFlags.debugLog) {
            Log.d("cityidentityNotiC", "ComprobarNotificacionesPendientes " + pendingNotifications.size());
        }
        if (pendingNotifications.size() > 0) {
            showSnackBar();
        } else {
            scheduleTimer(false);
        }
    }

    /**
     * Each poll builds its own sender. Both outcomes lead back to the timer: an error restarts it
     * directly, and a response does so through handleResponse and checkPendingNotifications.
     */
    private void fetchNotifications() {
        if (BuildFlags.debugLog) {
            Log.d("cityidentityNotiC", "ObtenerNotificaciones");
        }
        String url = ApiEndpoints.stopStatusUrl;
        final VolleyRequestSender sender = new VolleyRequestSender(url);
        sender.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseObj) {
                sender.logResponse(responseObj);
                handleResponse(responseObj);
            }
        });
        sender.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sender.logError(error);
                scheduleTimer(false);
            }
        });
        // The request carries the poller's tag so onPause can cancel it while it is still pending.
        sender.sendGetRequest(activity, tag, true);
    }

    /**
     * Example: with id 5 already seen and a response of ids 5, 7, 7, only one 7 is queued, because
     * it is recorded before the second 7 is checked.
     */
    private void handleResponse(JSONObject responseObj) {
        ArrayList<Notificacion> notifications = Convert_lineasjson2lineas.ConvertNotificaciones(responseObj);
        for (int idx = 0; idx < notifications.size(); idx++) {
            Notificacion notif;
            notif = notifications.get(idx);
            if (shownNotifications.get(notif.idNotificacion) == null) {
                shownNotifications.put(notif.idNotificacion, notif);
                pendingNotifications.add(notif);
            }
        }
        // This runs even when nothing new was queued, because it is the step that restarts the
        // timer for the next poll.
        checkPendingNotifications();
    }

    /**
     * Tears down any previous timer before building a fresh one at the fixed interval, then starts
     * it.
     */
    private void startPolling() {
        if (pollTimer != null) {
            pollTimer.cancelTimer(true);
            pollTimer.cancel();
            pollTimer.stop();
            pollTimer = null;
        }
        pollTimer = new ProgressCountdown(pollIntervalSeconds, pollRunnable);
        scheduleTimer(true);
    }

    /**
     * Only called after checkPendingNotifications has seen a non-empty queue. The head stays
     * queued while it is on screen and is removed when it is tapped or found unusable.
     */
    private void showSnackBar() {
        Boolean showSnack = true;
        MessageBanner.MessageType messageType = MessageBanner.MessageType.Informativo;

        if (BuildFlags.debugLog) {
            Log.d("cityidentityNotiC", "ShowSnackBar " + pendingNotifications.size());
        }

        Notificacion notif = (Notificacion) pendingNotifications.get(0);

        try {
            String language = Locale.getDefault().getLanguage();
            // A null result means there is no text for the device language, so the notification is
            // skipped without a banner.
            JSONArray text = JsonCityData.getTextosIdioma(notif.textos, language);
            if (BuildFlags.debugLog) {
                Log.d("cityidentityNotiC", "mensaje  " + notif.textos);
            }
            if (text == null) {
                showSnack = false;
            } else {
                // An idEstado of "0" is shown as an error; null or any other value stays
                // informative.
                if ((notif.idEstado != null) && notif.idEstado.equals("0")) {
                    messageType = MessageBanner.MessageType.Error;
                }
            }
            if (showSnack) {
                // The click handler is what moves the queue forward. Until the banner is tapped,
                // the next notification waits and the timer is not restarted from here.
                MessageBanner.getInstance().show(text.getString(0), notif.colorFondo, messageType, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        consumeNotification();
                    }
                });
            } else {
                consumeNotification();
            }
        } catch (JSONException e) {
            if (BuildFlags.debugLog) {
                Log.d("cityidentityNotiC", "ERROR " + (e.getMessage() != null ? e.getMessage() : ""));
            }
            consumeNotification();
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until startPolling has created a timer.
     */
    private void scheduleTimer(boolean restartTimer) {
        if (pollTimer != null) {
            pollTimer.start(restartTimer, restartTimer);
        }
    }

    /**
     * Cancels the timer but keeps the object, so a later scheduleTimer call calls start on the
     * same timer.
     */
    private void stopTimer() {
        if (pollTimer != null) {
            pollTimer.cancel();
        }
    }

    /**
     * Lazily created under the class lock; the queue and seen-id history are shared by every
     * activity that passes through onResume.
     */
    public static synchronized NotificationPoller getInstance() {
        if (instance == null) {
            instance = new NotificationPoller();
        }
        return instance;
    }

    /**
     * Must follow an onResume, because it uses the activity stored there to reach the request
     * queue and the banner container.
     */
    public void onPause() {
        if (BuildFlags.debugLog) {
            Log.d("cityidentityNotiC", "OnPause");
        }
        stopTimer();
        // A fetch still in flight would restart the timer when it answers; onResume starts polling
        // again.
        RequestQueueHolder.getInstance(activity).cancelRequests(tag);
        // The same container id that onResume attached the banner to.
        ViewGroup container = activity.findViewById(R.id.snack_corner);
        MessageBanner.getInstance().detach(container);
    }

    /**
     * The activity is stored before startPolling because pollRunnable reads it on each tick.
     */
    public void onResume(Activity activity) {
        if (BuildFlags.debugLog) {
            Log.d("cityidentityNotiC", "OnResume");
        }
        this.activity = activity;
        startPolling();
        ViewGroup container = activity.findViewById(R.id.snack_corner);
        MessageBanner.getInstance().attach(container);
    }

    /**
     * Forgets both the queue and the history, so notifications the server still returns are queued
     * and shown again on the next poll.
     */
    public void clear() {
        pendingNotifications.clear();
        shownNotifications.clear();
    }
}
