package io.dcloud.uts;

import android.app.Activity;

/**
 * Stand-in for the uni-app host's UTS runtime: it knows the activity of the page on screen, which
 * the host sets.
 */
public class UTSAndroid {
    private static Activity uniActivity;

    public static Activity getUniActivity() {
        return uniActivity;
    }

    public static void setUniActivity(Activity activity) {
        uniActivity = activity;
    }
}
