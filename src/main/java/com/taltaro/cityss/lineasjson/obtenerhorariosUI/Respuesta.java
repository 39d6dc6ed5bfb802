/*
 * Gson model of a schedule response wrapping the list under the "Horarios" key, which starts empty
 * so getHorarios is not null.
 */
package com.taltaro.cityss.lineasjson.obtenerhorariosUI;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({
    "unused"
})
public class Respuesta {

    @Expose
    private final List<Horarios> Horarios = new ArrayList<>();

    /**
     * 
     * @return
     *     The Horarios
     */
    public List<Horarios> getHorarios() {
        return Horarios;
    }

}
