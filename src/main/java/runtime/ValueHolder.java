/*
 * Interface for objects exposing one untyped value through getValue.
 */
package runtime;

public interface ValueHolder {
    Object getValue();
}
