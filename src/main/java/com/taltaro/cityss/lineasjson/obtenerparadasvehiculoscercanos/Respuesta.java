/*
 * Gson model holding stops under the "Parada" key; the list starts empty, so getParada returns an
 * empty list rather than null when none arrive.
 */
package com.taltaro.cityss.lineasjson.obtenerparadasvehiculoscercanos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({
    "unused"
})
public class Respuesta {

	@SerializedName("Parada")
    @Expose
	private final List<Parada> parada = new ArrayList<Parada>();

    /**
     * 
     * @return
     *     The parada
     */
    public List<Parada> getParada() {
        return parada;
    }

}
