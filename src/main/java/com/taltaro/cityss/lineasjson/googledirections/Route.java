/*
 * Gson model of one route holding a bounds object and its list of legs.
 */
package com.taltaro.cityss.lineasjson.googledirections;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({
    "unused"
})
public class Route {

    @Expose
    private Bounds bounds;
    // Starts empty, so getLegs returns an empty list rather than null when the JSON has no "legs";
    // the same list instance is returned on each call.
    @Expose
    private final List<Leg> legs = new ArrayList<Leg>();

    /**
     * 
     * @return
     *     The bounds
     */
    public Bounds getBounds() {
        return bounds;
    }

    /**
     * 
     * @return
     *     The legs
     */
    public List<Leg> getLegs() {
        return legs;
    }

}
