package runtime;

import functions.Initializer;

public abstract class LazyFactory extends LazyBase {
    public static ValueHolder create(Initializer initializer) {
        return Refresher.newHolder(initializer);
    }
}
