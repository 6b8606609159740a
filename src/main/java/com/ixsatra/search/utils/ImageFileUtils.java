package com.ixsatra.search.utils;

import android.content.Context;

import java.io.File;
import java.util.UUID;

/**
 * Names and places the image files the photo path writes. They all end in .jpg and live in
 * FileUtil.getCacheDirectory, so CacheClearUtil removes them.
 */
public class ImageFileUtils {

    /**
     * Time of creation plus a random part, so two files made in the same millisecond differ.
     */
    public static String generateUniqueName() {
        return System.currentTimeMillis() + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
    }

    /**
     * A new, not yet existing path for a copy of a picked image. Its folder is created if needed.
     */
    public static String createImageFilePath(Context context) {
        File dir = FileUtil.getCacheDirectory(context);
        FileUtil.ensureDirectory(dir);
        return FileUtil.getFilePath(dir, generateUniqueName() + "_album.jpg");
    }
}
