/*
 * Gson model of a nearby stop that adds a "Numero" and a list of "Vehiculo" entries to the fields
 * inherited from the line-variant Parada, which Gson fills as well.
 */
package com.taltaro.cityss.lineasjson.obtenerparadasvehiculoscercanos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({
    "unused"
})
public class Parada extends com.taltaro.cityss.lineasjson.obtenervariantelinea.Parada{

    @SerializedName("Numero")
    @Expose
    private Integer numero;
    // Starts empty, so a stop with no vehicles returns an empty list.
    @SerializedName("Vehiculo")
    @Expose
    private final List<Vehiculo> vehiculo = new ArrayList<>();

    /**
     * 
     * @return
     *     The numero
     */
    public Integer getNumero() {
        return numero;
    }

    /**
     * 
     * @return
     *     The vehiculo
     */
    public List<Vehiculo> getVehiculo() {
        return vehiculo;
    }

}
