/*
 * Wraps android.util.Base64 decoding so that malformed text surfaces as the checked
 * DecodeException instead of an unchecked IllegalArgumentException.
 */
package billing;

import android.util.Base64;

public abstract class Base64Decoder {
    /** Decodes Base64 text, as the store's keys and signatures are sent. */
    public static byte[] decode(String text) throws DecodeException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new DecodeException(e);
        }
    }
}
