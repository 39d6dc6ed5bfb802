/*
 * One vehicle position; every field, coordinates and angle included, is a String read from the
 * JSON key of the same name.
 */
package com.taltaro.cityss.lineasjson.posicionvehiculos;

import com.google.gson.annotations.Expose;

public class Vehiculo {

    @Expose
    private String Vehiculo;
    @Expose
    private String Latitud;
    @Expose
    private String Longitud;
    /**
     * RLatitud and RLongitud form a second coordinate pair, kept apart from Latitud and Longitud.
     */
    @Expose
    private String RLatitud;
    @Expose
    private String RLongitud;
    @Expose
    private String angulo;

    @Expose
    private String Concesion;

    @Expose
    private String Variante;

    public String getConcesion() {
        return Concesion;
    }

    public String getLatitud() {
        return Latitud;
    }

    public String getLongitud() {
        return Longitud;
    }

    public String getRLatitud() {
        return RLatitud;
    }

    public String getRLongitud() {
        return RLongitud;
    }

    public String getVehiculo() {
        return Vehiculo;
    }

    /**
     * The lower-case getter matches the lower-case angulo key.
     */
    public String getangulo() {
        return angulo;
    }
}
