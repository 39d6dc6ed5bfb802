/*
 * Gson model of one point of interest: title, description and position. Latitude and longitude
 * stay strings, so callers parse them, and the capitalised field names are the JSON keys
 * themselves.
 */
package com.taltaro.cityss.lineasjson.obtenerlineasdetalleparada;

import com.google.gson.annotations.Expose;

@SuppressWarnings({
    "unused"
})
public class PuntosDeInteres {
    @Expose
    private String Titulo;
    @Expose
    private String Descripcion;
    @Expose
    private String Latitud;
    @Expose
    private String Longitud;

    public String getTitulo() {
        return Titulo;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public String getLatitud() {
        return Latitud;
    }

    public String getLongitud() {
        return Longitud;
    }
}
