/*
 * Gson model of the country list response, filling an initially empty list from the "Paises" key.
 */
package com.taltaro.cityss.lineasjson.obtenerpaises;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Paises {

    @Expose
    private final List<Pais> Paises = new ArrayList<Pais>();

    /**
     * 
     * @return
     *     The Paises
     */
    public List<Pais> getPaises() {
        return Paises;
    }

}
