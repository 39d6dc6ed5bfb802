/*
 * Pairs a drawable id with a label; a null id becomes R.drawable.clear, so resourceId is never
 * null.
 */
package com.taltaro.cityss.util;

import com.taltaro.cityss.R;

public class ResourceLabel {
    public final Integer resourceId;
    public final String text;

    public ResourceLabel(Integer resourceID, String label) {
        this.resourceId = (resourceID == null) ? R.drawable.clear : resourceID;
        this.text = label;
    }
}
