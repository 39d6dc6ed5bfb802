/*
 * Holds one shared instance; the private constructor prevents any other instance.
 */
package runtime;

public final class EmptyMarker {
    public static final EmptyMarker INSTANCE = new EmptyMarker();

    private EmptyMarker() {
    }
}
