/*
 * Builds a kotlin Pair holding a as first and b as second.
 */
package runtime;

import kotlin.Pair;

public abstract class Tuples {
    public static final Pair of(Object a, Object b) {
        return new Pair(a, b);
    }
}
