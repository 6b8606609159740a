package com.ixsatra.search.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.ixsatra.search.base.kLog.api.KLog;

/**
 * ViewPager that survives multi-touch: a second finger lifting during a drag (or a zoomed child
 * handing events back) makes ViewPager throw "pointerIndex out of range", which is dropped here.
 */
public class MultiTouchViewPager extends ViewPager {

    public MultiTouchViewPager(Context context) {
        super(context);
    }

    public MultiTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            KLog.warn("MultiTouchViewPager intercept: " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            KLog.warn("MultiTouchViewPager touch: " + e.getMessage());
            return false;
        }
    }
}
