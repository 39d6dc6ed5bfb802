/*
 * Parent list row for a route; its expanded flag and its single child decide whether the child row
 * sits directly below it.
 */
package app.model;

import android.graphics.Bitmap;

public class ExpandableRoute extends ListItem {
    private boolean expanded;

    public String name;
    public String title;
    public String description;
    public Bitmap image;
    public boolean selected;

    public ChildRoute child;

    @Override
    public boolean isParent() {
        return true;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
