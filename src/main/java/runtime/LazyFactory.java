/*
 * Returns a kotlin Lazy built by Refresher.newHolder from the given initializer.
 */
package runtime;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

public abstract class LazyFactory extends LazyBase {
    public static Lazy create(Function0 initializer) {
        return Refresher.newHolder(initializer);
    }
}
