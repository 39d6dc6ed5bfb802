/*
 * Root of the trace reply; Respuesta stays null if the JSON lacks that key.
 */
package com.taltaro.cityss.lineasjson.obtenertrazadovariante;

import com.google.gson.annotations.Expose;

public class ObtenerTrazado {

    @Expose
    private Respuesta Respuesta;

    public Respuesta getRespuesta() {
        return Respuesta;
    }

}
