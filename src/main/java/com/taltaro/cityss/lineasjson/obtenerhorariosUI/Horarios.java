/*
 * Gson model of one schedule entry: a "Nodo" string and the list of "Hora" strings for it.
 */
package com.taltaro.cityss.lineasjson.obtenerhorariosUI;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({
    "unused"
})
public class Horarios {

    @Expose
    private String Nodo;
    // Empty by default, so getHora does not return null when "Hora" is missing.
    @Expose
    private final List<String> Hora = new ArrayList<>();

    /**
     * 
     * @return
     *     The Hora
     */
    public List<String> getHora() {
        return Hora;
    }

    /**
     * 
     * @return
     *     The Nodo
     */
    public String getNodo() {
        return Nodo;
    }

}
