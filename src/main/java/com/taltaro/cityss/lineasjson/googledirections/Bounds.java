/*
 * Gson model of a route's bounding box, given by its north-east and south-west corners and read
 * through getters only.
 */
package com.taltaro.cityss.lineasjson.googledirections;

import com.google.gson.annotations.Expose;

@SuppressWarnings({
    "unused"
})
public class Bounds {

    @Expose
    private Corner northeast;
    @Expose
    private Corner southwest;

    public Corner getNortheast() {
        return northeast;
    }

    public Corner getSouthwest() {
        return southwest;
    }

}
