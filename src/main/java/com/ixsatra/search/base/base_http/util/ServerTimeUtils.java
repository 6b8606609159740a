/*
 * Estimates server time by keeping the offset between a server timestamp in seconds and the local
 * clock in milliseconds. The offset lives in a volatile field and is also saved to
 * SharedPreferences, which getCurrentServerTime falls back to before any setServerTime in this
 * process.
 */
package com.ixsatra.search.base.base_http.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixsatra.search.SearchSdk;

public class ServerTimeUtils {

    private volatile static long serverTime;
    /**
     * Long.MIN_VALUE marks that no offset has been computed yet in this process.
     */
    private volatile static long offsetMillis = Long.MIN_VALUE;

    private static SharedPreferences prefs =
            SearchSdk.getInstance().getContext().getSharedPreferences("demo", Context.MODE_PRIVATE);
    private static boolean offsetSaved;

    /**
     * 设置服务器时间，如果传入时间小于当前缓存时间,则不更新时间偏差差值
     */
    public static void setServerTime(long time) {
        // The last stored server time is loaded lazily, so a stale response from a previous run
        // cannot move the offset backwards.
        if (serverTime == 0) {
            serverTime = prefs.getLong("pad_server_time", 0);
        }
        // 首次设置 或者请求返回时间在上次时间之后，以最新差值纠正事件偏差
        if (serverTime <= 0 || time > serverTime) {
            // The input is treated as seconds. For example, time 1000 with a local clock of 999000
            // ms gives an offset of +1000 ms.
            offsetMillis = time * 1000 - System.currentTimeMillis();
            serverTime = time;

            // Only the first accepted update in a process is written to prefs. Later updates
            // change only the in-memory values.
            if (!offsetSaved) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putLong("offset_time_local_server", offsetMillis);
                edit.putLong("pad_server_time", time);
                edit.apply();
                offsetSaved = true;
            }
        }
    }

    /**
     * 获取系统时间
     * 直接获取系统时间并加上本地和服务器的插值(单位毫秒),没有服务器的返回时间不可靠
     */
    public static long getCurrentServerTime() {
        long offset = offsetMillis;
        if (offset == Long.MIN_VALUE) {
            // Falls back to the saved offset, or to 0 (plain local time) if none was ever saved.
            offset = prefs.getLong("offset_time_local_server", 0);
        }
        return System.currentTimeMillis() + offset;
    }

}
