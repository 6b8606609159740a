/*
 * Builds a horizontally scrolling row of tab views from an adapter and keeps it in step with a
 * pager. setAdapter rebuilds the row and puts the adapter's optional indicator over the scroll
 * view. onPageSelected styles every tab and scrolls the chosen one towards the centre.
 * onPageScrolled compares each fractional position with the last one to tell the swipe direction,
 * then reports progress to the two tabs the pager sits between. Both page events are passed on to
 * the indicator when there is one.
 */
package com.ixsatra.search.base.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ixsatra.search.base.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.ixsatra.search.base.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.ixsatra.search.base.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Horizontally scrolling row of the adapter's tabs. A selected page styles its tab as selected
 * and every other tab as deselected; scrolling between pages reports leave/enter progress.
 */
public class CommonNavigator extends FrameLayout {
    private final HorizontalScrollView scrollView;
    private final LinearLayout titleContainer;
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    /**
     * Last position seen, fractional while scrolling (e.g. 1.4). It is set to the index on
     * selection and used to find the direction of the next scroll.
     */
    private float lastScrollPosition;

    public CommonNavigator(Context context) {
        super(context);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The row wraps its content width, so it can grow wider than the strip and scroll.
        scrollView.addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one tab per adapter item, plus the adapter's indicator when it gives one.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        titleContainer.removeAllViews();
        // The old indicator is a child of this view, not of the row, so clearing the row does not
        // remove it.
        if (indicator instanceof View) {
            removeView((View) indicator);
        }
        indicator = null;
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            // A title that is not a View is not added, so the row then has fewer children than
            // getCount().
            if (title instanceof View) {
                titleContainer.addView((View) title,
                        new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            // Added after the scroll view, so it draws over the tabs across the whole navigator.
            addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void onPageSelected(int index, boolean smooth) {
        int count = titleContainer.getChildCount();
        // An out-of-range index is ignored, which covers every index when there are no tabs.
        if (index < 0 || index >= count) {
            return;
        }
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) titleContainer.getChildAt(i);
            if (i == index) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        lastScrollPosition = index;
        // Centres the selected tab in the strip where the row is wider than the strip.
        View selected = titleContainer.getChildAt(index);
        // E.g. a tab at left 300 and width 100 in a 400-wide strip gives x = 300 - 150 = 150,
        // placing it in the middle; HorizontalScrollView clamps x to its scroll range.
        int x = selected.getLeft() - (scrollView.getWidth() - selected.getWidth()) / 2;
        if (smooth) {
            scrollView.smoothScrollTo(x, 0);
        } else {
            scrollView.scrollTo(x, 0);
        }
        if (indicator != null) {
            indicator.onPageSelected(index);
        }
    }

    /**
     * position is the left page of the two on screen and positionOffset how far the right one has
     * come in, as ViewPager reports them.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = titleContainer.getChildCount();
        float current = position + positionOffset;
        // A rising position means a swipe towards later pages, e.g. 1.3 after 1.0.
        boolean leftToRight = current >= lastScrollPosition;
        lastScrollPosition = current;
        // At offset 0 the pager rests on a page, so no tab is in between; the last page has no
        // right-hand neighbour.
        if (positionOffset > 0 && position >= 0 && position + 1 < count) {
            IPagerTitleView left = (IPagerTitleView) titleContainer.getChildAt(position);
            IPagerTitleView right = (IPagerTitleView) titleContainer.getChildAt(position + 1);
            if (leftToRight) {
                // Going forward with offset 0.3, the left tab has left 30% and the right tab has
                // entered 30%.
                left.onLeave(position, count, positionOffset, true);
                right.onEnter(position + 1, count, positionOffset, true);
            } else {
                // Going back, progress is counted from the right-hand tab: offset 0.3 gives 0.7
                // for its leaving and for the left tab's entering.
                right.onLeave(position + 1, count, 1 - positionOffset, false);
                left.onEnter(position, count, 1 - positionOffset, false);
            }
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }
}
