/*
 * Checked exception for decoding failures, carrying a message and, optionally, the underlying
 * cause.
 */
package com.pelralia.peanutbaby.Util.codec;

public class DecoderException extends Exception {

    public DecoderException(String message) {
        super(message);
    }

    public DecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
