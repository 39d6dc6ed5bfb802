/*
 * Returns an identifier stored as the session preference, creating and committing one on the first
 * call: a fixed value in development builds, otherwise a random UUID. Later calls return the
 * stored value unchanged.
 */
package com.taltaro.cityss.util;

import app.config.BuildFlags;
import app.prefs.AppPreferences;
import com.taltaro.cityss.MyApplication;

import java.util.UUID;

public abstract class DeviceIdUtil {

    public static String getDeviceId() {
        AppPreferences preference = MyApplication.controller.dataSource;
        String deviceId = preference.getSession();
        if (deviceId == null) {
            if(BuildFlags.developmentBuild) {
                deviceId = "d351c0d3-51c0-d351-c0d3-51c0d351c0d3";
            } else {
                deviceId = UUID.randomUUID().toString();
            }
            preference.setSession(deviceId);
            preference.commit();
        }
        return deviceId;
    }

}
