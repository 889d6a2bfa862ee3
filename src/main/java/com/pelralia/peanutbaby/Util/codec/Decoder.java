/*
 * Declares a generic decode from one Object to another that may throw DecoderException.
 */
package com.pelralia.peanutbaby.Util.codec;

public abstract interface Decoder
{
    public abstract Object decode(Object paramObject)
            throws DecoderException;
}
