package com.ixsatra.search.utils;

import com.ixsatra.search.SearchSdk;
import com.ixsatra.search.base.kLog.api.KLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Small text files kept in the app's files directory.
 */
public class FileStore {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * @return the file's text, or null when it does not exist or cannot be read
     */
    public static String read(String name) {
        File file = new File(SearchSdk.getInstance().getContext().getFilesDir(), name);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(bytes, 0, read, UTF8);
        } catch (IOException e) {
            KLog.error("FileStore read " + name + ": " + e.getMessage());
            return null;
        }
    }

    public static void write(String name, String value) {
        if (value == null) {
            return;
        }
        File file = new File(SearchSdk.getInstance().getContext().getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(value.getBytes(UTF8));
        } catch (IOException e) {
            KLog.error("FileStore write " + name + ": " + e.getMessage());
        }
    }
}
