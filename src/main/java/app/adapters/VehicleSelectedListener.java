/*
 * Callback the vehicle list adapter uses to report a tapped vehicle.
 */
package app.adapters;

import app.nearby.NearbyVehicle;

interface VehicleSelectedListener {
    void onVehicleSelected(NearbyVehicle vehicle);
}
