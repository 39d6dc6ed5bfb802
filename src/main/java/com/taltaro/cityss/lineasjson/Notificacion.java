/*
 * Plain holder for one notification, whose texts array is created empty so it is not null after
 * construction.
 */
package com.taltaro.cityss.lineasjson;

import org.json.JSONArray;

public class Notificacion {
    public int idNotificacion;
    public JSONArray textos;
    public String colorFondo;
    public String idEstado;

    public Notificacion() {
        this.textos = new JSONArray();
    }
}
