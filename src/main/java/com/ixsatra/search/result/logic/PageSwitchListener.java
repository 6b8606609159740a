/*
 * Reports a swipe direction each time the ViewPager goes idle, comparing the page held when the
 * last drag started with the page selected at that point.
 */
package com.ixsatra.search.result.logic;

import androidx.viewpager.widget.ViewPager;

/**
 * 单条结果页
 */
public class PageSwitchListener implements ViewPager.OnPageChangeListener {

    /**
     * May be null; then nothing is reported.
     */
    private SwipeDirectionCallback listener;
    private int currentPage;
    private String direction;
    private int dragStartPage;

    public PageSwitchListener(SwipeDirectionCallback listener) {
        this.listener = listener;
    }


    private void notifyPageChanged() {
        if (null != listener) {
            // The current page is passed as both the page and the question index.
            listener.onPageSwiped(direction, currentPage, currentPage);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        // dragStartPage holds the page index when the drag starts.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            dragStartPage = currentPage;
        }

        // If the page did not change, the previous direction, null at first, is reported again.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Example: a drag that starts on page 2 and settles on page 1 reports 左滑; settling on
            // page 3 reports 右滑.
            if (currentPage < dragStartPage) {
                direction = "左滑";
            } else if (currentPage > dragStartPage) {
                direction = "右滑";
            }
            notifyPageChanged();
        }
    }


    public interface SwipeDirectionCallback {

        void onPageSwiped(String direction, int currentPage, int questionIndex);
    }


}
