/*
 * A WebView that shares touch handling with its parent container. On touch down it asks the parent
 * not to intercept, so horizontal gestures stay in the page. It gives control back when a move is
 * more vertical than horizontal, compared against the down point kept in lastTouchX and
 * lastTouchY, or when horizontal scrolling reaches an edge.
 */
package com.ixsatra.search.web;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

public class ScrollAwareWebView extends WebView {
    float lastTouchX = 0;
    float lastTouchY = 0;

    public ScrollAwareWebView(Context context) {
        super(wrapContext(context));
        // File access is turned off here as well as in WebPage, so any creator of this view gets
        // that setting.
        this.getSettings().setAllowFileAccess(false);
    }

    /**
     * Below API 23 the view gets a context built from an empty Configuration instead of the
     * caller's context.
     */
    public static Context wrapContext(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // clampedX is true when horizontal scrolling has hit the edge of the content, so the
        // parent may take the swipe, e.g. to page a ViewPager.
        if (clampedX) {
            // 水平滚动到头时允许父布局拦截触摸事件
            ViewParent parent = findParentView(this);
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The down point is saved so that later MOVE events can measure how far the finger has
        // gone.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = event.getX();
            lastTouchY = event.getY();
            ViewParent parent = findParentView(this);
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // For example, a down at (100,100) and a move to (110,140) gives a vertical change of
            // 40 against a horizontal change of 10, so the parent may intercept to scroll.
            if (Math.abs(event.getY() - lastTouchY) > Math.abs(event.getX() - lastTouchX)) {
                ViewParent parent = findParentView(this);
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returns null only when v has no parent; in every other case it returns v's direct parent,
     * because the result of the recursive call is not used.
     */
    private ViewParent findParentView(View v) {
        ViewParent parent = v.getParent();
        if (parent == null) {
            return null;
        } else {
            if (parent instanceof ViewPager || parent instanceof RecyclerView || parent instanceof ScrollView
                    || parent instanceof NestedScrollView) {
                return parent;
            } else {
                if (parent instanceof View) {
                    findParentView((View) parent);
                }
                return parent;
            }
        }
    }

}
