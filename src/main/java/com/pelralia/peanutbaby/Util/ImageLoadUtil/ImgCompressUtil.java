package com.pelralia.peanutbaby.Util.ImageLoadUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelralia.peanutbaby.Util.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：缩略图按目标大小取样；上传前压到约一百万像素、JPEG 质量 70。
 */
public class ImgCompressUtil {

    private static final int TARGET_PIXELS = 1000 * 1000;
    private static final int JPEG_QUALITY = 70;

    /**
     * Decodes the picture sampled down by a power of two to about reqHeight x reqWidth. A size of
     * zero or less (match_parent, wrap_content) does not limit that side.
     */
    public static Bitmap getSmallBitmap(String filePath, int reqHeight, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sampleSize = 1;
        if (reqHeight > 0 || reqWidth > 0) {
            // 取样后两边都还不小于目标时才继续加倍
            while ((reqHeight <= 0 || options.outHeight / (sampleSize * 2) >= reqHeight)
                    && (reqWidth <= 0 || options.outWidth / (sampleSize * 2) >= reqWidth)) {
                sampleSize *= 2;
            }
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Writes the picture at srcPath, shrunk to about one megapixel, as JPEG quality 70 into
     * fileName in the app's compress folder, and returns that file.
     */
    public static File compressImage(String srcPath, String fileName) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        // 以百万像素为单位取样，取不小于它的 2 的幂，例如 4000x3000 取 4
        int scale = (int) Math.sqrt((double) options.outHeight * options.outWidth / TARGET_PIXELS) + 1;
        int sampleSize = 1;
        while (scale > sampleSize) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + srcPath);
        }

        File dir = new File(MyApplication.getInstance().getCacheDir(), "compress");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, fileName);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
            fos.flush();
        } finally {
            fos.close();
            bitmap.recycle();
        }
        return file;
    }
}
