/*
 * Gson model holding only a duration's display text, null when the JSON lacks it.
 */
package com.taltaro.cityss.lineasjson.googledirections;

import com.google.gson.annotations.Expose;

@SuppressWarnings({
    "unused"
})
public class Duration {

    @Expose
    private String text;

    public String getText() {
        return text;
    }

}
