/*
 * Trace body: pos is a nullable Integer and Ruta holds the points; either is null when absent.
 */
package com.taltaro.cityss.lineasjson.obtenertrazadovariante;

import com.google.gson.annotations.Expose;

public class Trazado {

    @Expose
    private Integer pos;
    @Expose
    private Ruta Ruta;

    public Integer getPos() {
        return pos;
    }

    public Ruta getRuta() {
        return Ruta;
    }


}
