package com.ixsatra.search.base.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixsatra.search.base.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * Tab strip container. It shows one navigator and passes page events (from ViewPagerHelper or
 * FragmentContainerHelper) on to it.
 */
public class MagicIndicator extends FrameLayout {
    private CommonNavigator navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        if (this.navigator == navigator) {
            return;
        }
        removeAllViews();
        this.navigator = navigator;
        if (navigator != null) {
            addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * smooth: scroll the strip to the selected tab with an animation rather than at once.
     */
    public void onPageSelected(int position, boolean smooth) {
        if (navigator != null) {
            navigator.onPageSelected(position, smooth);
        }
    }
}
