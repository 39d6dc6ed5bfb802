/*
 * Unchecked exception with only the implicit constructor, so its message is null.
 */
package runtime;

public final class InternalRuntimeException extends RuntimeException {
}
