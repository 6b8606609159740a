/*
 * Deletes files whose names end in "jpg" or "jpeg" from the app's external and internal cache
 * directories on a background executor. It uses the Context held by SearchSdk, so the SDK must be
 * initialised first.
 */
package com.ixsatra.search.utils;

import com.ixsatra.search.SearchSdk;
import com.ixsatra.search.base.kLog.api.KLog;

import java.io.File;

public class CacheClearUtil {
    public static void clearCacheAsync() {
        ExecutorUtil.getExecutor().submit(() -> clearCache());
    }

    private static void clearCache() {
        KLog.debug("clearCache");
        // External cache is visited only when storage is mounted, with free space not checked; the
        // internal cache is always visited.
        if (FileUtil.isExternalStorageUsable(false)) {
            deleteCacheImages(SearchSdk.getInstance().getContext().getExternalCacheDir());
        }
        deleteCacheImages(SearchSdk.getInstance().getContext().getCacheDir());
    }

    private static void deleteCacheImages(File cacheDirFile) {
        // getExternalCacheDir may return null, which is skipped.
        if (cacheDirFile == null) return;
        FileUtil.deleteFilesBySuffix(cacheDirFile, "jpg");
        FileUtil.deleteFilesBySuffix(cacheDirFile, "jpeg");
        KLog.info("CacheClearUtil deleteCacheImage");
    }
}
