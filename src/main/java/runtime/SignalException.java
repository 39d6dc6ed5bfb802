/*
 * Non-final unchecked exception with no members, so subclasses may extend it.
 */
package runtime;

public class SignalException extends RuntimeException {
}
