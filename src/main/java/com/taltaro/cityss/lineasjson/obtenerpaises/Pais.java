/*
 * Gson model of one country: the numeric "IdPais", left null when absent because it is a boxed
 * Integer, and its "Pais" name.
 */
package com.taltaro.cityss.lineasjson.obtenerpaises;

import com.google.gson.annotations.Expose;

public class Pais {

    @Expose
    private Integer IdPais;
    @Expose
    private String Pais;

    /**
     * 
     * @return
     *     The IdPais
     */
    public Integer getIdPais() {
        return IdPais;
    }

    /**
     * 
     * @return
     *     The Pais
     */
    public String getPais() {
        return Pais;
    }

}
