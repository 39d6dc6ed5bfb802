/*
 * Gson model exposing the single "text" value of a distance object through getText.
 */
package com.taltaro.cityss.lineasjson.googledirections;

import com.google.gson.annotations.Expose;

@SuppressWarnings({
    "unused"
})
public class Distance {

    @Expose
    private String text;

    /**
     * 
     * @return
     *     The text
     */
    public String getText() {
        return text;
    }

}
