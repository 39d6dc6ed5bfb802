/*
 * Gson model of one sales point: name, address and position. Latitude and longitude stay strings,
 * and the capitalised field names are the JSON keys themselves.
 */
package com.taltaro.cityss.lineasjson.obtenerpuntosdeventa;

import com.google.gson.annotations.Expose;

@SuppressWarnings({
    "unused"
})
public class Punto {
    @Expose
    private String Lat;
    @Expose
    private String Lon;
    @Expose
    private String Nombre;
    @Expose
    private String Direccion;

    public String getLat() {
        return Lat;
    }

    public String getLon() {
        return Lon;
    }

    public String getNombre() {
        return Nombre;
    }

    public String getDireccion() {
        return Direccion;
    }
}
