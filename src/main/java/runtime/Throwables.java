/*
 * Forwards addSuppressed to ThrowablesBase with both arguments in the same order.
 */
package runtime;

public abstract class Throwables extends ThrowablesBase {
    public static void addSuppressed(Throwable addSuppressed, Throwable exception) {
        ThrowablesBase.addSuppressed(addSuppressed, exception);
    }
}
