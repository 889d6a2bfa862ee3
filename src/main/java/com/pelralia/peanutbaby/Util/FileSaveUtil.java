/*
 * Creates, checks, deletes and writes files under ConstData.AppPath, which each instance copies
 * when it is created, so an instance made before AppPath is set keeps the earlier value. Paths are
 * plain string concatenation, so names need their own leading '/'.
 */
package com.pelralia.peanutbaby.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSaveUtil {
    private String SDPath = ConstData.AppPath;

    //在SD卡上创建文件
    public File createSDFile(String fileName) {
        File file = new File(SDPath + fileName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    //在SD卡上创建目录
    public File createSDDir(String DirName) throws Exception {
        File dir = new File(SDPath + DirName);

        // mkdir makes only the last level of the path; the parent must already exist.
        dir.mkdir();

        return dir;
    }

    public boolean isFileExist(String fileName) {
        File file = new File(SDPath + fileName);
        return file.exists();
    }

    //删除指定文件
    public boolean deleteFile(String fileName) {
        File dir = new File(SDPath + fileName);
        dir.delete();

        // Returns whether the file still exists, so true means the delete failed.
        return dir.exists();
    }

    public File writeToSDfromInput(String path, String fileName, InputStream input) throws Exception {
        File file = null;

        // writeToSDfromInput("/today", "a.png", in) writes AppPath + "/today/a.png"; the input is
        // closed in every case, and null is returned on any failure.
        createSDDir(path);

        file = createSDFile(path + "/" + fileName);
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            // Copies in 4 KB chunks until read returns -1.
            byte[] buffer = new byte[4 * 1024];
            int temp ;
            while ((temp = input.read(buffer)) != -1) {
                output.write(buffer, 0, temp);
            }
            output.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            //finally中的代码是一定会被执行的
            try {
                //打开文件失败时output为null
                if (output != null) {
                    output.close();
                }
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        return file;
    }
}
