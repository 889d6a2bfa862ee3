package com.pelralia.peanutbaby.Util.codec;


/**
 * Narrows Encoder to a byte-array encode that may throw EncoderException.
 */
public abstract interface BinaryEncoder
        extends Encoder
{
    public abstract byte[] encode(byte[] paramArrayOfByte)
            throws EncoderException;
}
