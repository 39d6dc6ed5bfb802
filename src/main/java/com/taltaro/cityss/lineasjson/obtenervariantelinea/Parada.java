/*
 * Bus-stop entry read by Gson and then editable through setters. Each JSON field has a getter and
 * a setter, and the Integer fields stay null when their key is missing, so unbox them only after a
 * null check.
 */
package com.taltaro.cityss.lineasjson.obtenervariantelinea;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Parada {


    @Expose
    private String Estado;

    @Expose
    private Integer Bus;

    /**
     * The explicit name equals the field name, so the JSON key is IDParada either way.
     */
    @SerializedName("IDParada")
    @Expose
    private Integer IDParada;

    @Expose
    private Integer Id_estado;

    @SerializedName("PComercial")
    @Expose
    private String PComercial;

    @SerializedName("NombreParada")
    @Expose
    private String NombreParada;

    @Expose
    private Integer ParadaCercana;

    public Bitmap imagen;

    public String getEstado() {
        return Estado;
    }

    public Integer getBus() {
        return Bus;
    }

    public Integer getIDParada() {
        return IDParada;
    }

    public Integer getId_estado() {
        return Id_estado;
    }

    public String getPComercial() {
        return PComercial;
    }

    public String getNombreParada() {
        return NombreParada;
    }

    public Integer getParadaCercana() {
        return ParadaCercana;
    }

    public void setEstado(String estado) {
        Estado = estado;
    }

    public void setBus(Integer bus) {
        Bus = bus;
    }

    public void setIDParada(Integer IDParada) {
        this.IDParada = IDParada;
    }

    public void setId_estado(Integer id_estado) {
        Id_estado = id_estado;
    }

    public void setPComercial(String PComercial) {
        this.PComercial = PComercial;
    }

    public void setNombreParada(String nombreParada) {
        NombreParada = nombreParada;
    }

    public void setParadaCercana(Integer paradaCercana) {
        ParadaCercana = paradaCercana;
    }
}
