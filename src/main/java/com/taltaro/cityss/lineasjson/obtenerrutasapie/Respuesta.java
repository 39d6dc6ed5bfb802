/*
 * Wraps the walking-route reply: Gson fills the Horarios list, which starts empty and is returned
 * without copying.
 */
package com.taltaro.cityss.lineasjson.obtenerrutasapie;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Respuesta {

    @Expose
    private final List<Horarios> Horarios = new ArrayList<Horarios>();

    public List<Horarios> getHorarios() {
        return Horarios;
    }

}
