package com.taltaro.cityss.lineasjson.googledirections;

import com.google.gson.annotations.Expose;

@SuppressWarnings({
    "unused"
})
public class StartLocation_ {

    @Expose
    private double lat;
    @Expose
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

}
