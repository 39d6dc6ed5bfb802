/*
 * Response holder for sales points: Gson fills the Puntos list, and getPuntos hands back that same
 * list object, not a copy.
 */
package com.taltaro.cityss.lineasjson.obtenerpuntosdeventa;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Respuesta
{
    @Expose
    private final List<Punto> Puntos = new ArrayList<Punto>();

    public List<Punto> getPuntos() {
        return Puntos;
    }
}
