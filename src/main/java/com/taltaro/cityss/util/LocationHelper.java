/*
 * Gives location access through one process-wide instance that reads either Google Play services'
 * fused provider or the platform LocationManager. Callers call initialize() first to pick the
 * provider and set accuracy, interval and minimum distance; it also builds the callback or
 * GpsListener that connect() later registers. connect() depends on that order, because
 * startLocation() switches on accuracy and uses the client or manager created there. Each fix from
 * either source is cached in lastLocation and passed to the public listener. getLocation() and
 * getCoordinates() only read that cache.
 */
package com.taltaro.cityss.util;

import android.Manifest;

import app.config.BuildFlags;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Both backends can hold objects at once, because initialize() creates only the pair for the
 * chosen provider and leaves the other pair as it was.
 */
public class LocationHelper {
    /**
     * Set only when initialize() selects ServiciosGoogle, together with locationCallback.
     */
    private FusedLocationProviderClient fusedClient;
    private LocationCallback locationCallback;

    // Alternativa usando LocationListener
    private LocationManager locationManager;
    /**
     * Set only when initialize() selects a provider other than ServiciosGoogle, together with
     * locationManager.
     */
    private GpsListener gpsListener;


    /**
     * onLocationUpdated receives every fix. onLocationFailed is raised only by the fused
     * last-location lookup, when it returns null or fails.
     */
    public interface LocationUpdateListener {
        void onLocationUpdated(Location location);
        void onLocationFailed();
    }

    /**
     * Any value other than ServiciosGoogle takes the LocationManager path in every branch.
     */
    public static enum LocationProvider {
        ServiciosGoogle,
        Hardware
    }

    /**
     * Alto maps to high accuracy or GPS_PROVIDER, and Bajo to low power or PASSIVE_PROVIDER. Medio
     * falls to the default case: balanced power or NETWORK_PROVIDER.
     */
    public static enum LocationAccuracy {
        Alto,
        Medio,
        Bajo
    }

    /**
     * Minimum movement passed only to LocationManager.requestLocationUpdates. The fused request
     * ignores it.
     */
    private long minDistance;
    private LocationAccuracy accuracy;
    /**
     * Multiplied by 1000 wherever it is used, so 10 becomes a 10000 ms interval.
     */
    private long intervalSeconds;
    private LocationProvider provider;

    /**
     * May stay null, since every call site checks it before calling.
     */
    public LocationUpdateListener listener;

    /**
     * Shared cache written by the fused callback, by the last-location success handler, by
     * GpsListener and by the Hardware branch of requestLastLocation().
     */
    private Location lastLocation = null;
    /**
     * Read by isLocating() only for the fused provider. It becomes true after a fused request is
     * sent and is cleared by startLocation() and disconnect().
     */
    private boolean locating = false;
    /**
     * Once set, requestLocationPermission() never prompts again on this instance, even after a
     * denial.
     */
    private boolean permissionRequested = false;
    private static LocationHelper instance;

    /**
     * Creation is lazy and synchronized, but the other methods are not, so state changes are
     * expected on one thread.
     */
    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    /**
     * Requires both fine and coarse permission, while startLocation() goes ahead with either one.
     */
    public boolean hasLocationPermission(Context context) {
        // If the permission has been granted...
        return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("MissingPermission")
    public void connect(Activity activity) {
        if(BuildFlags.debugLog) Log.d("cityidentityUtilGeo", "ConnectOnStart");
        startLocation(activity);
    }
    /**
     * Unregisters only the backend of the current provider, unlike stopUpdates(), which clears
     * both. The message is only logged.
     */
    public void disconnect(String message) {
        if(BuildFlags.debugLog) Log.d("cityidentityUtilGeo", "DisconnectOnStop " + message);
        locating = false;
        if(provider == LocationProvider.ServiciosGoogle) {
            if (fusedClient != null && locationCallback != null) {
                fusedClient.removeLocationUpdates(locationCallback);
            }
        } else {
            if (locationManager != null && gpsListener != null) {
                locationManager.removeUpdates(gpsListener);
            }
        }
    }

    @SuppressLint("MissingPermission")
    public void initialize(Context context, LocationProvider type, long minDistance, long intervalSeconds, LocationAccuracy accuracy) {
        if(BuildFlags.debugLog) Log.d("cityidentityUtilGeo", "InicializarLocalizacion " + type);
        this.provider = type;
        this.minDistance = minDistance;
        this.intervalSeconds = intervalSeconds;
        this.accuracy = accuracy;

        // Must run before the callback or listener is replaced, because the old object is the key
        // needed to remove its registration.
        stopUpdates();
        if(provider == LocationProvider.ServiciosGoogle) {
            fusedClient = LocationServices.getFusedLocationProviderClient(context);
            // Create a callback if the location changes
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }
                    // One result can carry several fixes. Each goes to the listener in order, and
                    // lastLocation ends as the final one.
                    for (Location location : locationResult.getLocations()) {
                        lastLocation = location;
                        if(BuildFlags.debugLog) Log.d("cityidentityUtilGeo", "capturando posicion result " + location.getLatitude() + " " + location.getLongitude());
                        if(listener != null) {
                            listener.onLocationUpdated(location);
                        }
                    }
                }
            };
        } else {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            gpsListener = new GpsListener();
        }
    }

    /**
     * Does nothing when both permissions are granted. The result goes to the activity's own
     * permission callback with request code 100, which this class does not handle.
     */
    public void requestLocationPermission(Activity activity) {
        if(hasLocationPermission(activity)) {
            return;
        }
        if(permissionRequested == false) {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    100 /* El código de solicitud deberá ser un valor interno*/
            );
            permissionRequested = true;
        }
    }

    public Location getLocation() {
        return lastLocation;
    }

    /**
     * Never returns null. The fields stay null without a fix; otherwise they hold Double.toString
     * output, so 40.5 becomes "40.5".
     */
    public LocationData getCoordinates() {
        LocationData data = new LocationData();
        Location loc = getLocation();
        if (loc != null) {
            data.latitude = Double.toString(loc.getLatitude());
            data.longitude = Double.toString(loc.getLongitude());
        }
        return data;
    }

    public class LocationData {
        public String latitude = null;
        public String longitude = null;
    }

    /**
     * For the LocationManager path this reports the provider-enabled state from GpsListener
     * callbacks, not whether updates were requested. It stays false until onProviderEnabled fires.
     */
    public boolean isLocating() {
        if(provider == LocationProvider.ServiciosGoogle) {
            return locating;
        } else {
            return gpsListener.isEnabled();
        }
    }

    /**
     * Clears registrations on both backends whatever the current provider is, so switching
     * providers also removes the earlier one.
     */
    private void stopUpdates() {
        if(fusedClient != null && locationCallback != null) {
            fusedClient.removeLocationUpdates(locationCallback);
        }
        if(locationManager != null && gpsListener != null) {
            locationManager.removeUpdates(gpsListener);
        }
    }

    @SuppressLint("MissingPermission")
    private void startLocation(Activity activity) {
        if(BuildFlags.debugLog) Log.d("cityidentityUtilGeo", "StartLocation");
        // Cleared first, so it is true only after a new fused request has been sent.
        locating = false;
        stopUpdates();
        if(BuildFlags.debugLog) Log.d("cityidentityUtilGeo", "StartLocation " + provider);

        if(provider == LocationProvider.ServiciosGoogle) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                LocationRequest request = null;
                // Before Android 12 the older create()/setter style is used, from then on
                // LocationRequest.Builder.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    request = LocationRequest.create();
                    // Medio takes the default case, as in the Builder switch below.
                    switch (accuracy) {
                        case Alto:
                            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                            break;
                        case Bajo:
                            request.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                            break;
                        default:
                            request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                            break;
                    }
                    request.setInterval(intervalSeconds * 1000);
                } else {
                    LocationRequest.Builder builder = null;
                    switch (accuracy) {
                        case Alto:
                            builder = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, intervalSeconds * 1000)
                                    .setWaitForAccurateLocation(false);
                            break;
                        case Bajo:
                            builder = new LocationRequest.Builder(Priority.PRIORITY_LOW_POWER, intervalSeconds * 1000);
                            break;
                        default:
                            builder = new LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, intervalSeconds * 1000);
                            break;
                    }
                    // The fastest rate and the longest batching delay both equal the interval, so
                    // 30 s gives 30000 ms for each.
                    request = builder
                            .setMinUpdateIntervalMillis(intervalSeconds * 1000)
                            .setMaxUpdateDelayMillis(intervalSeconds * 1000).build();
                }

                fusedClient.requestLocationUpdates(request, locationCallback, null);
                locating = true;
                // Called after registering, so the listener gets any cached fix at once instead of
                // waiting a full interval for the first update.
                requestLastLocation(activity);
            }
        } else {
            // This local String hides the provider field inside this branch. Each case replaces
            // the initial value.
            String provider = "network";
            switch (accuracy) {
                case Alto:
                    provider = LocationManager.GPS_PROVIDER;
                    break;
                case Bajo:
                    // The passive provider only delivers fixes that other requests cause, so it
                    // draws no power of its own.
                    provider = LocationManager.PASSIVE_PROVIDER;
                    break;
                default:
                    provider = LocationManager.NETWORK_PROVIDER;
                    break;
            }
            // Time is in milliseconds and minDistance in metres. An update needs both the interval
            // and the distance to pass.
            locationManager.requestLocationUpdates(provider, intervalSeconds * 1000, minDistance, gpsListener);
        }
    }

    @SuppressLint({"MissingPermission", "RestrictedApi"})
    private void requestLastLocation(Activity activity) {
        if(BuildFlags.debugLog) Log.d("cityidentityUtilGeo", "GetLastLocation");
        if(provider == LocationProvider.ServiciosGoogle) {
            // Returns when neither permission is granted, matching the either-one rule in
            // startLocation().
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
            ) {
                return;
            }
            // The listeners are bound to the activity, so they are dropped if it stops before the
            // task completes.
            fusedClient.getLastLocation().addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if(BuildFlags.debugLog) Log.d("cityidentityUtilGeo", "getLastLocation onSuccess ");
                            if (location != null) {
                                if(BuildFlags.debugLog) Log.d("cityidentityUtilGeo", "getLastLocation result " + location.getLatitude() + " " + location.getLongitude());
                                lastLocation = location;
                                if(listener != null) {
                                    listener.onLocationUpdated(location);
                                }
                            } else {
                                // A null result means no cached fix exists yet, and it is reported
                                // as a failure.
                                if(listener != null) {
                                    listener.onLocationFailed();
                                }
                            }
                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            if(BuildFlags.debugLog) Log.d("cityidentityUtilGeo", "getLastLocation onFailure ");
                            if(listener != null) {
                                listener.onLocationFailed();
                            }
                        }
                    });
        } else {
            // GpsListener's fix may still be null, and in that case null is stored and passed to
            // onLocationUpdated.
            lastLocation = gpsListener.getLocation();
            if(listener != null) {
                listener.onLocationUpdated(gpsListener.getLocation());
            }
        }
    }

    /**
     * Keeps its own copy of the last fix and passes each new fix on to the outer lastLocation, so
     * getLocation() and getCoordinates() see it.
     */
    private class GpsListener implements LocationListener {
        /**
         * Hides the outer lastLocation, so the outer one is written explicitly in
         * onLocationChanged.
         */
        private Location lastLocation;
        /**
         * Starts false and changes only through onProviderEnabled and onProviderDisabled.
         */
        private boolean enabled;

        Location getLocation() {
            return lastLocation;
        }

        boolean isEnabled() {
            return enabled;
        }

        @Override
        public void onLocationChanged(Location location) {
            // Called when a new location is found by the location provider.
            if(BuildFlags.debugLog) Log.d("cityidentityUtilGeo", "MiLocationListener onLocationChanged " + location.getLatitude() + " " + location.getLongitude());
            this.lastLocation = location;
            LocationHelper.this.lastLocation = location;
            if(listener != null) {
                listener.onLocationUpdated(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if(BuildFlags.debugLog) Log.d("cityidentityUtilGeo", "MiLocationListener onStatusChanged " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            if(BuildFlags.debugLog) Log.d("cityidentityUtilGeo", "MiLocationListener onProviderEnabled " + provider);
            this.enabled = true;
        }

        @Override
        public void onProviderDisabled(String provider) {
            if(BuildFlags.debugLog) Log.d("cityidentityUtilGeo", "MiLocationListener onProviderDisabled " + provider);
            this.enabled = false;
        }
    }

    /**
     * Returns false for a null context. From Android M on, a missing fine permission counts as
     * disabled. Otherwise it returns true only when both GPS and network providers are off, so GPS
     * off with network on gives false.
     */
    public boolean isLocationDisabled(Context cxt) {
        if(cxt == null) {
            return false;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if( ContextCompat.checkSelfPermission( cxt, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        LocationManager lm = (LocationManager) cxt.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        if(lm != null) {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        // Without a LocationManager both flags stay false, so the result is true.
        return !(gps_enabled | network_enabled);
    }


}
