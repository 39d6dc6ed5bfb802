/*
 * Gson model of a stop's detail, with "Nombre" and "PComercial" filled from JSON keys of the same
 * names; both stay null when absent.
 */
package com.taltaro.cityss.lineasjson.obtenerlineasdetalleparada;

import com.google.gson.annotations.Expose;

@SuppressWarnings({
    "unused"
})
public class Parada {

    @Expose
    private String Nombre;
    @Expose
    private String PComercial;

    /**
     * 
     * @return
     *     The Nombre
     */
    public String getNombre() {
        return Nombre;
    }

    /**
     * 
     * @return
     *     The PComercial
     */
    public String getPComercial() {
        return PComercial;
    }

}
