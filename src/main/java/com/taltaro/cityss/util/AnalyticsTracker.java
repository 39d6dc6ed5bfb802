/*
 * Offers the user an alarm before a vehicle arrives. show stores the arrival time, an offset from
 * the NearbyVehicle and a label in the singleton, classifies the remaining time with
 * computeInterval, and showDialog asks the user through a non-cancelable dialog. On Yes the
 * interval is recomputed: if it changed, the dialog is shown again. Otherwise a system alarm is
 * requested five or one minute before the reference time, or none when too little time is left.
 * Either button then calls the callback's onFinished, except when the dialog is shown again.
 */
package com.taltaro.cityss.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.AlarmClock;

import com.taltaro.cityss.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

import app.nearby.NearbyVehicle;

public class AnalyticsTracker {

    /**
     * Receives onFinished once the user's final Yes or No has been handled.
     */
    public interface AnalyticsCallback {
        void onFinished();
    }

    // Singleton instance
    private static AnalyticsTracker instance;
    // Callback
    private AnalyticsCallback callback;
    // Arrival time in milliseconds
    private Long arrivalMillis;
    // Logic interval
    private AlarmInterval interval;
    // Dialog message
    private String message;

    // Duration offset in milliseconds, added to the arrival time to get the alarm reference time.
    private Long offsetMillis;
    // List of available alarm configurations
    private enum AlarmInterval {
        /**
         * Never returned by computeInterval; showDialog gives it an empty message and no alarm.
         */
        Ninguno,
        CincoMinutos,
        UnMinuto,
        SinTiempo
    }

    // Alarm label
    private String alarmLabel;

    /**
     * Compute the alarm logic interval, given the arrival time, the duration offset and
     * the current system time.
     *
     * @return return The alarm interval
     */
    private AlarmInterval computeInterval() {
        long current = System.currentTimeMillis();
        // Remaining time to the reference point, arrival plus offset; both Longs must be non-null
        // since they are unboxed here.
        long at = arrivalMillis + offsetMillis - current;
        // Example: 7 minutes left gives 420000 > 300000, so CincoMinutos; 30 seconds gives
        // SinTiempo; anything from 1 to 5 minutes inclusive gives UnMinuto.
        if (at > 5 * 60000) {
            return AlarmInterval.CincoMinutos;
        }
        else if (at < 1 * 60000) {
            return AlarmInterval.SinTiempo;
        }
        else {
            return AlarmInterval.UnMinuto;
        }
    }

    /**
     * Hands the hour, minute and label to the clock app through ACTION_SET_ALARM; seconds are not
     * passed, so the alarm fires at the start of that minute.
     */
    private void setSystemAlarm(Context context, int hour, int minutes, String message) {
        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
        intent.putExtra(AlarmClock.EXTRA_HOUR, hour);
        intent.putExtra(AlarmClock.EXTRA_MINUTES, minutes);
        intent.putExtra(AlarmClock.EXTRA_MESSAGE, message);
        context.startActivity(intent);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; all callers share its
     * fields.
     */
    public synchronized static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    private void showDialog(final Context context) {
        // Access message
        if (interval == AlarmInterval.Ninguno) {
            message = "";
        } else if (interval == AlarmInterval.CincoMinutos) {
            message = context.getString(R.string.dialog_alarm_5min);
        } else if (interval == AlarmInterval.SinTiempo) {
            message = context.getString(R.string.dialog_alarm_notime);
        } else if (interval == AlarmInterval.UnMinuto) {
            message = context.getString(R.string.dialog_alarm_1min);
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(message);

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Recomputed at click time because the user may wait long enough for the
                        // remaining time to cross the 1- or 5-minute boundary.
                        AlarmInterval current = computeInterval();
                        if (interval != AlarmInterval.Ninguno && current != interval) {
                            // The interval changed while the dialog was open: ask again
                            interval = current;
                            showDialog(context);
                        } else {
                            long fire = 0;
                            Calendar calendar = new GregorianCalendar();
                            boolean doFire = true;
                            if (interval == AlarmInterval.CincoMinutos) {
                                fire = 5 * 60000;
                            } else if (interval == AlarmInterval.UnMinuto) {
                                fire = 60000;
                            } else {
                                // SinTiempo and Ninguno set no alarm but still reach onFinished.
                                doFire = false;
                            }
                            if (doFire) {
                                // Example: a reference of 14:30:00 with CincoMinutos gives 14:25,
                                // so hour 14 and minute 25.
                                calendar.setTimeInMillis(arrivalMillis + offsetMillis - fire);
                                setSystemAlarm(context, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), alarmLabel);
                            }
                            // Notify tracker listener that the dialog has finished
                            callback.onFinished();
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Notify tracker listener that the dialog has finished
                        callback.onFinished();
                        break;
                }
            }
        };

        // Specifies a listener
        alertDialogBuilder.setPositiveButton(R.string.dialog_alarm_yes,dialogListener);
        alertDialogBuilder.setNegativeButton(R.string.dialog_alarm_no,dialogListener);
        // Back-button dismissal is disabled, so each dialog ends through one of the two buttons.
        alertDialogBuilder.setCancelable(false);

        // Shows the alert dialog
        alertDialogBuilder.show();
    }

    /**
     * The listener reads these fields at click time, so a later show call changes what an already
     * open dialog acts on.
     */
    public void show(NearbyVehicle info, Long arrivalMillis, AnalyticsTracker.AnalyticsCallback callback, String what, Context context) {
        this.arrivalMillis = arrivalMillis;
        this.callback = callback;
        this.alarmLabel = what;
        this.offsetMillis = info.durationMillis;
        interval = computeInterval();
        showDialog(context);
    }
}
