/*
 * One walking-route entry read by Gson from JSON keys matching the field names. Every value,
 * duration included, stays a String, so callers parse numbers themselves and get null for keys the
 * reply lacks.
 */
package com.taltaro.cityss.lineasjson.obtenerrutasapie;

import com.google.gson.annotations.Expose;

public class Horarios {

    @Expose
    private String Descripcion;

    @Expose
    private String Linea_ID;

    @Expose
    private String Nodo;

    @Expose
    private String Recorrido;

    @Expose
    private String Duracion;

    /**
     * The origin latitude and longitude arrive as text, not as numbers.
     */
    @Expose
    private String Lat_origen;

    @Expose
    private String Lon_origen;

    public String getDescripcion() {
        return Descripcion;
    }

    public String getLinea_ID() {
        return Linea_ID;
    }

    public String getNodo() {
        return Nodo;
    }

    public String getRecorrido() {
        return Recorrido;
    }

    public String getDuracion() {
        return Duracion;
    }

    public String getLat_origen() {
        return Lat_origen;
    }

    public String getLon_origen() {
        return Lon_origen;
    }
}
