package runtime;

abstract class ThrowablesBase {
    /**
     * Adds exception to the exceptions suppressed by addSuppressed, unless both are one.
     */
    static void addSuppressed(Throwable addSuppressed, Throwable exception) {
        // Throwable.addSuppressed rejects self-suppression with IllegalArgumentException, hence
        // the identity check.
        if (addSuppressed != exception) addSuppressed.addSuppressed(exception);
    }
}
