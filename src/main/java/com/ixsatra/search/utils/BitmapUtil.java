/*
 * Scales, rotates and saves Bitmaps. The scale and rotate methods return a new bitmap and recycle
 * the input when a different object was produced, so callers must keep using only the returned
 * one. saveBitmap writes JPEG data to a uniquely named file, first in FileUtil's cache directory
 * (external when usable) and, if that attempt fails, in the internal cache dir.
 */
package com.ixsatra.search.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.ixsatra.search.base.kLog.api.KLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {
    /**
     * Uses the smaller of the two ratios for both axes, so the result fits inside newWidth x
     * newHeight and keeps the aspect ratio. For example, 2000x1000 into 500x500 gives ratios 0.25
     * and 0.5; min is 0.25, so the result is 500x250.
     */
    public static Bitmap scaleBitmap(Bitmap origin, float newWidth, float newHeight) {
        int h = origin.getHeight();
        int w = origin.getWidth();
        float scaleWidth = newWidth / (float) w;
        float scaleHeight = newHeight / (float) h;
        Matrix matrix = new Matrix();
        float min = Math.min(scaleWidth, scaleHeight);
        matrix.postScale(min, min);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, w, h, matrix, true);
        // createBitmap can hand back origin itself when nothing changes, so origin is recycled
        // only when the result is a different object.
        if (!origin.equals(newBM)) {
            origin.recycle();
        }

        return newBM;
    }

    public static Bitmap rotateBitmap(Bitmap origin, float alpha) {
        // The angle is reduced modulo 360, so 0, multiples of 360 and a null origin return origin
        // untouched; 450 rotates by 90.
        if (origin != null && alpha % 360.0f != 0.0F) {
            int width = origin.getWidth();
            int height = origin.getHeight();
            Matrix matrix = new Matrix();
            matrix.setRotate(alpha % 360.0f);
            Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
            if (!newBM.equals(origin) && !origin.isRecycled()) {
                origin.recycle();
            }

            return newBM;
        } else {
            return origin;
        }
    }

    /**
     * A null from the first attempt means writing failed, and the second attempt targets
     * context.getCacheDir().
     */
    public static File saveBitmap(Context context, Bitmap bitmapFile, boolean isJpg, boolean isCompress, int quality, boolean isRecycle) {
        File result = saveBitmapToFile(true, context, bitmapFile, isJpg, isCompress, quality, isRecycle);
        if (result == null) {
            result = saveBitmapToFile(false, context, bitmapFile, isJpg, isCompress, quality, isRecycle);
        }
        return result;
    }

    private static File saveBitmapToFile(boolean enableExternal, Context context, Bitmap bitmapFile, boolean isJpg, boolean isCompress, int quality, boolean isRecycle) {
        File cacheDir = enableExternal ? FileUtil.getCacheDirectory(context) : context.getCacheDir();
        // The name always ends in .jpg and the format is always JPEG; isJpg does not change
        // either.
        String fileName = ImageFileUtils.generateUniqueName() + "_image.jpg";
        File file = new File(cacheDir, fileName);
        Bitmap.CompressFormat bitmapFormat = Bitmap.CompressFormat.JPEG;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            // Without isCompress the quality argument is ignored and 100 is used. The compress
            // result is only logged, and the file is returned either way.
            boolean compressResult =
                    isCompress ? bitmapFile.compress(bitmapFormat, quality, bufferedOutputStream) : bitmapFile.compress(bitmapFormat, 100, bufferedOutputStream);
            KLog.info("TtSy compressResult:" + compressResult + " isJpg:isJpg");
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            // Recycling happens only on success, so after an exception the bitmap is still intact
            // for the retry in saveBitmap.
            if (isRecycle && !bitmapFile.isRecycled()) {
                bitmapFile.recycle();
            }

            return file;
        } catch (Exception e) {
            e.printStackTrace();
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (Exception ignored) {
                }
            }
            StorageUtil.getExternalAvailableSize();
            StorageUtil.getInternalAvailableSize();

            return null;
        }
    }
}
