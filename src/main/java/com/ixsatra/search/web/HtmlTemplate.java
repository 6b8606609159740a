/*
 * Supplies the HTML page text that web views load, preferring a capture.html file under the app's
 * files directory and falling back to a bundled asset. getHtmlContent checks the static localHtml
 * cache first, then the on-disk file chosen by the debug flag, then calls loadAsset, which keeps
 * each asset's text by name in assetCache. Both file and asset reads go through readStream.
 * Neither cache is cleared in this class, so while localHtml holds text a changed file on disk is
 * not read again.
 */
package com.ixsatra.search.web;

import android.content.Context;
import android.text.TextUtils;

import com.ixsatra.search.SearchSdk;
import com.ixsatra.search.base.kLog.api.KLog;
import com.ixsatra.search.utils.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;

public class HtmlTemplate {
    /**
     * Keyed by asset file name; nothing here removes entries, so each asset is read at most once
     * per process unless its read is retried.
     */
    private static final LinkedHashMap<String, String> assetCache = new LinkedHashMap<>();
    public static String localHtml;

    /**
     * Returns an empty string when the asset cannot be opened or read; the exception is only
     * printed.
     */
    public static String readAsset(String assetFileName) {
        String content = "";
        try {
            InputStream is = SearchSdk.getInstance().getContext().getResources().getAssets().open(assetFileName);
            content = readStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    public static String getLocalHtmlPath(Context context) {
        // Debug builds read from "/test", others from "/release", e.g. the files directory plus
        // "/test/capture.html".
        String folder = "/release";
        if (SearchSdk.getInstance().isDebug()){
            folder = "/test";
        }
        String path = FileUtil.getFilesDirectory(context) + folder;
        return path + "/capture.html";
    }

    /**
     * 读取本地的html文本结构
     */
    public static String getHtmlContent() {
        try {
            // Only non-empty text counts as cached, so an empty file is read again on every call.
            if (!TextUtils.isEmpty(HtmlTemplate.localHtml)){
                KLog.info("getHtmlContent  cache mLocalHtmlContent......");
                return HtmlTemplate.localHtml;
            }
            String path = getLocalHtmlPath(SearchSdk.getInstance().getContext());
            File file = new File(path);
            if (file.exists()) {
                HtmlTemplate.localHtml = readStream(new FileInputStream(file));
                KLog.info("getHtmlContent  new mLocalHtmlContent......");
                return HtmlTemplate.localHtml;
            }
            // The asset result is not stored in localHtml; it is cached separately by assetCache.
            return loadAsset("template/capture.html");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String readStream(InputStream stream) {
        long startTime = System.currentTimeMillis();
        String content = "";
        try {
            InputStreamReader reader = new InputStreamReader(stream);
            BufferedReader bufferedReader = new BufferedReader(reader);
            String line;
            // readLine drops line terminators and none are added back, so lines "a" and "b" become
            // "ab".
            while ((line = bufferedReader.readLine()) != null) {
                content += line;
            }
            stream.close();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        long endTime = System.currentTimeMillis();
        // The logged duration covers the whole read, whether it came from a file or an asset.
        KLog.info("getHtmlContent read file duration:" + (endTime - startTime));
        return content;
    }

    public static String loadAsset(String assetFileName) {
        String content = "";
        try {
            String asset = assetCache.get(assetFileName);
            // The test is for null, not empty, so an empty string cached after a failed read is
            // reused and the asset is not read again.
            if (assetCache.get(assetFileName) != null) {
                KLog.debug("使用了缓存 asset");
                content = asset;
            } else {
                content = readAsset(assetFileName);
                KLog.debug("使用了新的 asset");
                assetCache.put(assetFileName, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }
}
