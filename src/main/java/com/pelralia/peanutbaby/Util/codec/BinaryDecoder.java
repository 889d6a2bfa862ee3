package com.pelralia.peanutbaby.Util.codec;


/**
 * Narrows Decoder to a byte-array decode that may throw DecoderException.
 */
public abstract interface BinaryDecoder
        extends Decoder
{
    public abstract byte[] decode(byte[] paramArrayOfByte)
            throws DecoderException;
}
