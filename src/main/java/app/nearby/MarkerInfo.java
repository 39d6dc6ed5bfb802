/*
 * Mutable marker record whose toString joins id, route, name and coordinates, writing null for
 * unset strings.
 */
package app.nearby;

public class MarkerInfo {

    public String id = null;
    public double latitude;
    public double longitude;
    public String name = null;
    public String route = null;

    @Override
    public String toString() {
        return id + "/" + route + ":" + name + " [" + latitude + ", " + longitude + "]";
    }
}
