/*
 * Gson model holding only a distance's display text, null when the JSON lacks it.
 */
package com.taltaro.cityss.lineasjson.googledirections;

import com.google.gson.annotations.Expose;

@SuppressWarnings({
    "unused"
})
public class Distance_ {

    @Expose
    private String text;

    public String getText() {
        return text;
    }

}
