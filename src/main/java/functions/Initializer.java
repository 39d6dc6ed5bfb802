package functions;

/**
 * A function of no arguments that gives a value.
 */
public interface Initializer {
    Object invoke();
}
