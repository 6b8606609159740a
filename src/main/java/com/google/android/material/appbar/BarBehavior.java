package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * AppBarLayout behaviour that lets the result screen move the bar to a given offset. It lives in
 * material's package because HeaderBehavior's offset setter is package-private.
 */
public class BarBehavior extends AppBarLayout.Behavior {

    public BarBehavior() {
        super();
    }

    public BarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the bar's top-and-bottom offset, clamped to its scroll range (0 down to minus the
     * total scroll range), and lets dependent views follow.
     */
    public void setBarOffset(CoordinatorLayout parent, AppBarLayout appBarLayout, int offset) {
        setHeaderTopBottomOffset(parent, appBarLayout, offset);
    }
}
