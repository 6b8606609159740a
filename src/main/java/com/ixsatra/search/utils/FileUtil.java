/*
 * File-system helpers that pick files and cache directories, preferring external storage when it
 * is mounted with more than 20 MiB free. They also delete single files or suffix-matched trees,
 * copy files through a buffered stream, measure file size and build shareable Uris. copyFile runs
 * through copyOrMoveFile, which creates the target's parent directory and then calls
 * writeStreamToFile, which closes both streams. Failures come back as false, 0 or null rather than
 * exceptions.
 */
package com.ixsatra.search.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    public static boolean isExternalStorageUsable(boolean checkFreeSpace) {
        boolean isAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (checkFreeSpace && isAvailable) {
            // 20971520 bytes is 20 × 1024 × 1024; a -1 from getExternalAvailableSize on failure
            // also fails this check.
            return StorageUtil.getExternalAvailableSize() > 20971520L;
        }
        return isAvailable;
    }

    public static String getFilePath(File dir, String fileName) {
        File destFile = new File(dir, fileName);
        return destFile.getAbsolutePath();
    }

    public static File getFilesDirectory(Context context) {
        File file = isExternalStorageUsable(true) ? context.getExternalFilesDir(null) : null;
        // Falls back to internal storage when external is unusable, getExternalFilesDir returns
        // null, or its path is empty.
        return file != null && !TextUtils.isEmpty(file.getPath()) ? file : context.getFilesDir();
    }

    public static File getCacheDirectory(Context context) {
        File file = isExternalStorageUsable(true) ? context.getExternalCacheDir() : null;
        return file != null && !TextUtils.isEmpty(file.getAbsolutePath()) ? file : context.getCacheDir();
    }

    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        } else {
            // True when the file is already absent; a directory gives false because isFile is
            // checked before delete.
            return !file.exists() || file.isFile() && file.delete();
        }
    }

    public static long getFileSize(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return 0L;
            } else {
                int fileSize;
                try (FileInputStream fis = new FileInputStream(file)) {
                    // available() on a freshly opened stream reports the bytes left to read and is
                    // used as the file size. Any error yields 0, the same as a missing file.
                    fileSize = fis.available();
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0L;
                }

                return fileSize;
            }
        } catch (Exception e) {
            return 0L;
        }
    }

    public static boolean deleteFileByPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        } else {
            File file = new File(filePath);
            // Only an existing regular file is deleted; directories and missing paths give false.
            return file.exists() && file.isFile() ? file.delete() : false;
        }
    }

    /**
     * Depth-first: children are handled before the node itself, and the first failing child stops
     * the walk with false. A name not ending in suffix is skipped and counts as success, and an
     * empty suffix deletes everything, including the starting directory. For example, "cache"
     * holding a.jpg and b.txt: a.jpg is deleted, b.txt and "cache" are skipped, and the result is
     * true.
     */
    public static boolean deleteFilesBySuffix(File file, String suffix) {
        if (file == null) {
            return false;
        } else {
            if (file.isDirectory()) {
                String[] children = file.list();
                if (children != null) {
                    for (String child : children) {
                        if (!deleteFilesBySuffix(new File(file, child), suffix)) {
                            return false;
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(suffix) && !file.getName().endsWith(suffix)) {
                return true;
            }
            return file.delete();
        }
    }

    public static boolean writeStreamToFile(File destFile, InputStream in) {
        if (destFile != null && in != null) {
            OutputStream out = null;
            try {
                out = new BufferedOutputStream(new FileOutputStream(destFile));
                byte[] data = new byte[8192];
                int bytesRead;
                while ((bytesRead = in.read(data)) != -1) {
                    // Only bytesRead bytes are written, since the last chunk of the 8 KB buffer
                    // may be partial.
                    out.write(data, 0, bytesRead);
                }
                // The finally block still runs after this return and closes in, then out; closing
                // out flushes what is left in its buffer.
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            return false;
        }
    }

    public static boolean copyFile(File srcFile, File destFile) {
        return copyOrMoveFile(srcFile, destFile, false);
    }

    private static boolean copyOrMoveFile(File srcFile, File destFile, boolean deleteSrc) {
        if (srcFile != null && destFile != null) {
            // Same abstract path is refused, because opening the destination for writing would
            // truncate the source.
            if (srcFile.equals(destFile)) {
                return false;
            } else if (srcFile.exists() && srcFile.isFile()) {
                File parentFile = destFile.getParentFile();
                if (!ensureDirectory(parentFile)) {
                    return false;
                } else {
                    try {
                        FileInputStream srcStream = new FileInputStream(srcFile);
                        boolean writeSuc = writeStreamToFile(destFile, srcStream);
                        // With deleteSrc the source is removed only after a successful write;
                        // copyFile passes false, so it never deletes.
                        return writeSuc && (!deleteSrc || deleteFile(srcFile));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean ensureDirectory(File dir) {
        if (dir == null) {
            return false;
        } else {
            // An existing path counts only if it is a directory; otherwise mkdirs creates it along
            // with any missing parents.
            return dir.exists() ? dir.isDirectory() : dir.mkdirs();
        }
    }

    public static Uri getUriForPath(Context context, String path) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return FileProvider.getUriForFile(context, context.getPackageName() + ".TProvider", new File(path));
            }
            return Uri.fromFile(new File(path));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
