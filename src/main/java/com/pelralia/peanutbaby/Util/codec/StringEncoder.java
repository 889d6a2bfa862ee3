package com.pelralia.peanutbaby.Util.codec;


/**
 * Narrows Encoder to a String encode that may throw EncoderException.
 */
public abstract interface StringEncoder
        extends Encoder
{
    public abstract String encode(String paramString)
            throws EncoderException;
}
