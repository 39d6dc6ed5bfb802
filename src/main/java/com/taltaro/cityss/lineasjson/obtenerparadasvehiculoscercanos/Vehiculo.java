/*
 * Gson model of one vehicle listed under a stop, with capitalized JSON keys mapped to lowercase
 * fields by @SerializedName.
 */
package com.taltaro.cityss.lineasjson.obtenerparadasvehiculoscercanos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({
    "unused"
})
public class Vehiculo {

    // Boxed Integers stay null when their key is missing, so callers must check them before
    // unboxing.
    @SerializedName("Concesion")
    @Expose
    private Integer concesion;
    @SerializedName("IdVehiculo")
    @Expose
    private Integer idVehiculo;
    // Kept as the string sent in "Tiempo"; nothing here parses it.
    @SerializedName("Tiempo")
    @Expose
    private String tiempo;

    /**
     * 
     * @return
     *     The concesion
     */
    public Integer getConcesion() {
        return concesion;
    }

    /**
     * 
     * @return
     *     The idVehiculo
     */
    public Integer getIdVehiculo() {
        return idVehiculo;
    }

    /**
     * 
     * @return
     *     The tiempo
     */
    public String getTiempo() {
        return tiempo;
    }

}
