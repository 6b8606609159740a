package com.ixsatra.search.result.logic;

import androidx.viewpager.widget.ViewPager;

/**
 * 单条结果页
 */
public class PageSwitchListener implements ViewPager.OnPageChangeListener {

    private SwipeDirectionCallback listener;
    private int currentPage;
    private String direction;
    private int lastState;

    public PageSwitchListener(SwipeDirectionCallback listener) {
        this.listener = listener;
    }


    private void notifyPageChanged() {
        if (null != listener) {
            // The current page is passed both as the page and as the question index.
            listener.onPageSwiped(direction, currentPage, currentPage);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        currentPage = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

        // 1 is ViewPager's dragging state. lastState here holds the page index when the drag
        // starts.
        if (i == 1) {
            lastState = currentPage;
        }

        // 0 is the idle state. If the page did not change, the previous direction, null at first,
        // is reported again.
        if (i == 0) {
            if (currentPage < lastState) {
                direction = "左滑";
            } else if (currentPage > lastState) {
                direction = "右滑";
            }
            notifyPageChanged();
        }
    }


    public interface SwipeDirectionCallback {

        void onPageSwiped(String direction, int currentPage, int questionIndex);
    }


}
