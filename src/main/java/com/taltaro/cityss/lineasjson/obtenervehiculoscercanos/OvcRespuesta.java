/*
 * Reply for nearby vehicles; the JSON key Vehiculo maps to the vehiculo list.
 */
package com.taltaro.cityss.lineasjson.obtenervehiculoscercanos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OvcRespuesta {

    /**
     * A singular key name maps onto a list, which starts empty and is returned live.
     */
    @SerializedName("Vehiculo")
    @Expose
    private final List<OvcVehiculo> vehiculo = new ArrayList<OvcVehiculo>();

    public List<OvcVehiculo> getVehiculo() {
        return vehiculo;
    }

}
