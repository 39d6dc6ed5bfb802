/*
 * One nearby vehicle. @SerializedName maps each capitalized JSON key to a lower-case field, so
 * renaming a field does not change the key it reads.
 */
package com.taltaro.cityss.lineasjson.obtenervehiculoscercanos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OvcVehiculo {

    @SerializedName("NombreLinea")
    @Expose
    private String nombreLinea;

    @SerializedName("Comercial")
    @Expose
    private String comercial;
    @SerializedName("Concesion")
    @Expose
    private Integer concesion;
    @SerializedName("IdVehiculo")
    @Expose
    private Integer idVehiculo;
    @SerializedName("Sync")
    @Expose
    private Integer sync;
    /**
     * Tiempo is kept as a String, so any time arithmetic needs parsing by the caller.
     */
    @SerializedName("Tiempo")
    @Expose
    private String tiempo;

    public String getComercial() {
        return comercial;
    }

    public Integer getIdVehiculo() {
        return idVehiculo;
    }

    public Integer getSync() {
        return sync;
    }

    public String getTiempo() {
        return tiempo;
    }

    public String getNombreLinea() {
        return nombreLinea;
    }

    /**
     * Only nombreLinea can be changed after parsing.
     */
    public void setNombreLinea(String nombreLinea) {
        this.nombreLinea = nombreLinea;
    }
}
