/*
 * A text view that shows a tip for a given time and then hides itself. Each showTips cancels any
 * pending hide, shows the view, and posts a fresh hide runnable on the main looper after the given
 * duration. The pending hide is removed when the view is detached.
 */
package com.ixsatra.search.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TakeTipsView extends AppCompatTextView {
    private Handler handler;
    private Runnable hideRunnable;
    private int hideDelay;
    private long duration;

    public TakeTipsView(Context context) {
        this(context, null);
    }

    public TakeTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TakeTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new Handler(Looper.getMainLooper());
        // 设置默认的隐藏延迟时间
        hideDelay = 3000;
    }

    /**
     * duration is the delay in milliseconds passed to Handler.postDelayed.
     */
    public void showTips(CharSequence text, long duration) {
        this.duration = duration;
        setText(text);
        scheduleHide();
    }

    private void scheduleHide() {
        if (hideRunnable != null) {
            // Removing the old runnable stops an earlier tip's timer from hiding a newer tip
            // early. Example: tip A for 3000 ms at t=0, then B for 3000 ms at t=2000. The view
            // hides at 5000 instead of 3000.
            handler.removeCallbacks(hideRunnable);
        }
        setVisibility(VISIBLE); // 显示TextView
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        };
        handler.postDelayed(hideRunnable,duration);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The handler runs on the main looper, independent of the view, so a pending hide is
        // removed here.
        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }

    public void setOnHideRunnable(Runnable runnable) {
        // Stores into the same field that scheduleHide removes from the handler and then replaces.
        this.hideRunnable = runnable;
    }
}
