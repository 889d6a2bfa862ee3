/*
 * Checked exception that carries only a message and is thrown when encoding fails.
 */
package com.pelralia.peanutbaby.Util.codec;

public class EncoderException extends Exception {

    public EncoderException(String message) {
        super(message);
    }
}
