/*
 * Unchecked exception whose only constructor requires a message, passed straight to
 * RuntimeException.
 */
package runtime;

public final class MessageException extends RuntimeException {
    public MessageException(String str) {
        super(str);
    }
}
