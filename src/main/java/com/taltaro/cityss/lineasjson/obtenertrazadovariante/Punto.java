/*
 * One trace coordinate, with longitude and latitude kept as strings exactly as read from JSON.
 */
package com.taltaro.cityss.lineasjson.obtenertrazadovariante;

import com.google.gson.annotations.Expose;

public class Punto {

    @Expose
    private String Lon;
    @Expose
    private String Lat;

    public String getLon() {
        return Lon;
    }

    public String getLat() {
        return Lat;
    }

}
