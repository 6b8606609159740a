/*
 * Reports whether the device has a connected active network. It returns false when the context or
 * ConnectivityManager is null, when there is no active network, or when any exception is thrown,
 * so callers treat every one of these cases as offline.
 */
package com.ixsatra.search.base.base_http.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @description：该类是用于判断网络连接是否有效
 */
public final class NetworkUtils {
    /**
     * 是否有网络可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager;
        try {
            connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    return activeNetworkInfo.isConnected();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
