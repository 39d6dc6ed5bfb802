/*
 * Vehicle-position reply: Gson fills the Vehiculos list, which starts empty and is returned live
 * by getVehiculos.
 */
package com.taltaro.cityss.lineasjson.posicionvehiculos;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Posicionvehiculos {

    @Expose
    private final List<Vehiculo> Vehiculos = new ArrayList<Vehiculo>();

    public List<Vehiculo> getVehiculos() {
        return Vehiculos;
    }
}
