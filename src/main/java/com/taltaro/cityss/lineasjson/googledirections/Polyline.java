/*
 * Gson model holding a route line's points string, kept encoded as the service sends it.
 */
package com.taltaro.cityss.lineasjson.googledirections;

import com.google.gson.annotations.Expose;

@SuppressWarnings({
    "unused"
})
public class Polyline {

    @Expose
    private String points;

    public String getPoints() {
        return points;
    }

}
