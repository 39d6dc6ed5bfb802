/*
 * Holds the trace points in order; getPunto returns the live list, never a copy.
 */
package com.taltaro.cityss.lineasjson.obtenertrazadovariante;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Ruta {

    @Expose
    private final List<Punto> Punto = new ArrayList<Punto>();

    public List<Punto> getPunto() {
        return Punto;
    }
}
