/*
 * Gson model of a stop-detail response pairing one Parada with its list of PuntosDeInteres, read
 * from keys named like the fields.
 */
package com.taltaro.cityss.lineasjson.obtenerlineasdetalleparada;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({
    "unused"
})
public class Respuesta {

    @Expose
    private Parada Parada;
    // Starts empty, so a response without points of interest yields an empty list.
    @Expose
    private final List<PuntosDeInteres> PuntosDeInteres = new ArrayList<PuntosDeInteres>();

    /**
     * 
     * @return
     *     The Parada
     */
    public Parada getParada() {
        return Parada;
    }

    /**
     * 
     * @return
     *     The PuntosDeInteres
     */
    public List<PuntosDeInteres> getPuntosDeInteres() {
        return PuntosDeInteres;
    }

}
