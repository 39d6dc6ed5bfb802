/*
 * Gson model holding only a duration's display text, null when the JSON lacks it.
 */
package com.taltaro.cityss.lineasjson.googledirections;

import com.google.gson.annotations.Expose;

@SuppressWarnings({
    "unused"
})
public class Duration_ {

    @Expose
    private String text;

    public String getText() {
        return text;
    }

}
