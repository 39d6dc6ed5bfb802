/*
 * Gson root of the nearby-vehicles answer, whose one "Respuesta" object is bound to the lower-case
 * field through @SerializedName.
 */
package com.taltaro.cityss.lineasjson.obtenervehiculoscercanos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({
    "unused"
})
public class Obtenervehiculoscercanos {

    @SerializedName("Respuesta")
    @Expose
    private OvcRespuesta respuesta;

    public OvcRespuesta getRespuesta() {
        return respuesta;
    }

}
