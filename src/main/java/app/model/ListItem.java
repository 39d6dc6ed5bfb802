/*
 * Base of list rows; isParent chooses the row's view type.
 */
package app.model;

public abstract class ListItem {
    private boolean parent;

    public void setParent(boolean isParent) {
        parent = isParent;
    }
    public abstract boolean isParent();
}
