/*
 * Reports free bytes on external storage and on the data partition through StatFs, computed as
 * available blocks times block size.
 */
package com.ixsatra.search.utils;

import android.os.Environment;
import android.os.StatFs;

import java.text.DecimalFormat;

public class StorageUtil {
    private static DecimalFormat INT_FORMAT = new DecimalFormat("#0");
    private static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#0.#");

    private static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static long getExternalAvailableSize() {
        // Returns -1 when storage is unmounted or StatFs fails, so callers comparing against a
        // positive threshold treat it as no space.
        if (isExternalStorageMounted()) {
            long blockSize;
            long availBlocks;
            try {
                StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                blockSize = statfs.getBlockSizeLong();
                availBlocks = statfs.getAvailableBlocksLong();
            } catch (Exception e) {
                e.printStackTrace();
                return -1L;
            }
            // Multiplying in long avoids int overflow: 1,000,000 blocks × 4096 bytes =
            // 4,096,000,000 bytes.
            return availBlocks * blockSize;
        }
        return -1L;
    }

    public static long getInternalAvailableSize() {
        // Unlike the external variant, a StatFs failure here is not caught and propagates to the
        // caller.
        StatFs statfs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statfs.getBlockSizeLong();
        return statfs.getAvailableBlocksLong() * blockSize;
    }
}
