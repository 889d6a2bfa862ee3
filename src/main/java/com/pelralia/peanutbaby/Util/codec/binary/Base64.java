/*
 * Wraps java.util.Base64 behind the project's binary encoder and decoder interfaces. The byte[]
 * methods do the work. The Object overloads check the argument type and delegate to them. Decoding
 * turns the library's unchecked IllegalArgumentException into the checked DecoderException, so
 * callers see one failure type.
 */
package com.pelralia.peanutbaby.Util.codec.binary;

import com.pelralia.peanutbaby.Util.codec.BinaryDecoder;
import com.pelralia.peanutbaby.Util.codec.BinaryEncoder;
import com.pelralia.peanutbaby.Util.codec.DecoderException;
import com.pelralia.peanutbaby.Util.codec.EncoderException;

/**
 * Base64 编解码。encode/decode 为标准字母表；encodeBase64URLSafeString 用 URL 安全字母表
 * （- 和 _），不补 =，也不换行。
 */
public class Base64 implements BinaryEncoder, BinaryDecoder {

    public static String encodeBase64URLSafeString(byte[] binaryData) {
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(binaryData);
    }

    @Override
    public byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    @Override
    public byte[] decode(byte[] data) throws DecoderException {
        try {
            // The MIME decoder ignores characters outside the standard alphabet, such as line
            // breaks, so wrapped text still decodes; '-' and '_' are among the characters it
            // ignores.
            return java.util.Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new DecoderException(e.getMessage(), e);
        }
    }

    @Override
    public Object encode(Object object) throws EncoderException {
        if (!(object instanceof byte[])) {
            throw new EncoderException("Parameter supplied to Base64 encode is not a byte[]");
        }
        return encode((byte[]) object);
    }

    @Override
    public Object decode(Object object) throws DecoderException {
        if (object instanceof byte[]) {
            return decode((byte[]) object);
        } else if (object instanceof String) {
            // A String is turned into bytes with the platform default charset before it is
            // decoded.
            return decode(((String) object).getBytes());
        }
        throw new DecoderException("Parameter supplied to Base64 decode is not a byte[] or a String");
    }
}
