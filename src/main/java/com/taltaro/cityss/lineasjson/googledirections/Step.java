/*
 * Gson model of one route step, holding distance, duration, HTML instruction text, polyline, start
 * location and travel mode, each read through a plain getter with no conversion.
 */
package com.taltaro.cityss.lineasjson.googledirections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({
    "unused"
})
public class Step {

    @Expose
    private Distance_ distance;
    @Expose
    private Duration_ duration;
    // @SerializedName maps snake_case JSON keys such as "html_instructions" onto camelCase fields;
    // fields without it use their own names as keys.
    @Expose
    @SerializedName("html_instructions")
    private String htmlInstructions;
    @Expose
    private Polyline polyline;
    @Expose
    @SerializedName("start_location")
    private StartLocation_ startLocation;
    @Expose
    @SerializedName("travel_mode")
    private String travelMode;

    /**
     * 
     * @return
     *     The distance
     */
    public Distance_ getDistance() {
        return distance;
    }

    /**
     * 
     * @return
     *     The duration
     */
    public Duration_ getDuration() {
        return duration;
    }

    /**
     * 
     * @return
     *     The htmlInstructions
     */
    public String getHtmlInstructions() {
        // The text is returned exactly as received, markup included.
        return htmlInstructions;
    }

    /**
     * 
     * @return
     *     The polyline
     */
    public Polyline getPolyline() {
        return polyline;
    }

    /**
     * 
     * @return
     *     The startLocation
     */
    public StartLocation_ getStartLocation() {
        return startLocation;
    }

    /**
     * 
     * @return
     *     The travelMode
     */
    public String getTravelMode() {
        return travelMode;
    }

}
