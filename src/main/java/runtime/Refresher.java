package runtime;

import functions.Initializer;

abstract class Refresher {
    /**
     * A holder whose value the initializer gives on the first getValue; later calls return the
     * same value without running it again.
     */
    static ValueHolder newHolder(final Initializer initializer) {
        return new ValueHolder() {
            private Initializer pending = initializer;
            private Object value;

            @Override
            public synchronized Object getValue() {
                if (pending != null) {
                    value = pending.invoke();
                    pending = null;
                }
                return value;
            }
        };
    }
}
