/*
 * Middle level of the trace reply, holding the Trazado read by Gson.
 */
package com.taltaro.cityss.lineasjson.obtenertrazadovariante;

import com.google.gson.annotations.Expose;

public class Respuesta {

    @Expose
    private Trazado Trazado;

    public Trazado getTrazado() {
        return Trazado;
    }


}
