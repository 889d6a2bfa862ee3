/*
 * Reads an input stream to its end into a byte array.
 */
package com.pelralia.peanutbaby.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class GetJSONData {

    /*
    功能：把输入流全部读成字节数组，流由调用者关闭
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // Copies at most 1024 bytes per read until read returns -1; it blocks on a slow stream and
        // passes any read error to the caller.
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        outputStream.close();
        return outputStream.toByteArray();
    }
}
