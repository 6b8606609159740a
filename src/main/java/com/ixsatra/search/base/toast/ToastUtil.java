/*
 * Shows Android toasts through an application context kept in a static field. Until init has run,
 * and for null or empty text, every call does nothing. Calls made on the main looper show the
 * toast at once; calls from other threads post it through one shared main-thread Handler.
 */
package com.ixsatra.search.base.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows toasts with the context given to init(); calls from any thread are posted to the main thread.
 */
public class ToastUtil {
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        // Stores the application context rather than the one passed in, so an activity given here
        // is not held by the static field.
        appContext = context.getApplicationContext();
    }

    public static void show(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public static void showShort(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    public static void showError(String msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    private static void showToast(String msg, int duration) {
        if (appContext == null || TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, duration).show();
        } else {
            // Runs later on the main thread, so appContext is read again when the toast is
            // actually made.
            MAIN.post(() -> Toast.makeText(appContext, msg, duration).show());
        }
    }
}
