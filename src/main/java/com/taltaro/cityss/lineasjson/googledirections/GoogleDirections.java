/*
 * Gson root of a directions answer; the routes list starts empty, so an answer without routes
 * gives an empty list rather than null.
 */
package com.taltaro.cityss.lineasjson.googledirections;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({
    "unused"
})
public class GoogleDirections {

    @Expose
    private final List<Route> routes = new ArrayList<Route>();

    public List<Route> getRoutes() {
        return routes;
    }

}
