package com.ixsatra.search.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        return com.ixsatra.search.base.base_http.util.NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * "WIFI", "MOBILE" and the like for the active network, "NONE" without one.
     */
    public static String getNetworkTypeName(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected() || info.getTypeName() == null ? "NONE" : info.getTypeName();
    }
}
