/*
 * Top-level Gson model for nearby stops and vehicles; the JSON key "Respuesta" fills the lowercase
 * field, which stays null when missing.
 */
package com.taltaro.cityss.lineasjson.obtenerparadasvehiculoscercanos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({
    "unused"
})
public class ObtenerParadasVehiculosCercanos {

    @SerializedName("Respuesta")
    @Expose
    private Respuesta respuesta;

    /**
     * 
     * @return
     *     The respuesta
     */
    public Respuesta getRespuesta() {
        return respuesta;
    }

}
