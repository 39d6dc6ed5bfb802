/*
 * Gson model of one leg of a route: its distance, its duration and its steps in order, the steps
 * list starting empty so a leg without the key yields an empty list.
 */
package com.taltaro.cityss.lineasjson.googledirections;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({
    "unused"
})
public class Leg {

    @Expose
    private Distance distance;
    @Expose
    private Duration duration;
    @Expose
    private final List<Step> steps = new ArrayList<Step>();

    public Distance getDistance() {
        return distance;
    }

    public Duration getDuration() {
        return duration;
    }

    public List<Step> getSteps() {
        return steps;
    }

}
