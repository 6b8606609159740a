package com.ixsatra.search.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
