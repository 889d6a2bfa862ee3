package com.pelralia.peanutbaby.Util.codec;

/**
 * Narrows Decoder to a String decode that may throw DecoderException.
 */
public abstract interface StringDecoder
        extends Decoder
{
    public abstract String decode(String paramString)
            throws DecoderException;
}
