package runtime;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

abstract class Refresher {
    /**
     * A Lazy whose value the initializer gives on the first getValue; later calls return the same
     * value without running it again.
     */
    static Lazy newHolder(final Function0 initializer) {
        // Kotlin's lazy is synchronized by default, so the initializer runs at most once.
        return LazyKt.lazy(initializer);
    }
}
