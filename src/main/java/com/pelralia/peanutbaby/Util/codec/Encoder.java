/*
 * Declares a generic encode from one Object to another that may throw EncoderException.
 */
package com.pelralia.peanutbaby.Util.codec;


public abstract interface Encoder
{
    public abstract Object encode(Object paramObject)
            throws EncoderException;
}
