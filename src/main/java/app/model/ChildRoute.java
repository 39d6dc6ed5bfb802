/*
 * Child list row holding a route's map coordinates, image key and localized texts.
 */
package app.model;

import org.json.JSONArray;

public class ChildRoute extends ListItem {
    public String latitude;
    public String longitude;
    public String imageKey;
    public JSONArray texts;

    @Override
    public boolean isParent() {
        return false;
    }
}
