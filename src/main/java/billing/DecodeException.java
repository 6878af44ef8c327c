/*
 * A checked wrapper that keeps the underlying failure as its cause.
 */
package billing;

/** Thrown by Base64Decoder for text that is not Base64. */
public class DecodeException extends Exception {
    public DecodeException(Throwable cause) {
        super(cause);
    }
}
