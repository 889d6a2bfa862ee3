package com.pelralia.peanutbaby.Util;

import java.io.File;

/**
 * 文件大小（字节）。
 */
public class GetFileSize {

    /**
     * The length in bytes; 0 for a missing file.
     */
    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }
}
