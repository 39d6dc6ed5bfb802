// Stand-in for Google Play services (not the real library): only the members this app calls.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = Priority.PRIORITY_HIGH_ACCURACY;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = Priority.PRIORITY_BALANCED_POWER_ACCURACY;
    public static final int PRIORITY_LOW_POWER = Priority.PRIORITY_LOW_POWER;

    private long intervalMillis = 3600000L;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * The priority is dropped here; the real request keeps it.
     */
    public LocationRequest setPriority(int priority) { return this; }
    public LocationRequest setInterval(long millis) { intervalMillis = millis; return this; }
    public long getIntervalMillis() { return intervalMillis; }

    /** Keeps the interval, the one setting that the fused client's location updates follow. */
    public static final class Builder {
        private final LocationRequest request = new LocationRequest();

        public Builder(int priority, long intervalMillis) {
            request.intervalMillis = intervalMillis;
        }

        public Builder setWaitForAccurateLocation(boolean wait) { return this; }
        public Builder setMinUpdateIntervalMillis(long millis) { return this; }
        public Builder setMaxUpdateDelayMillis(long millis) { return this; }
        public LocationRequest build() { return request; }
    }
}
