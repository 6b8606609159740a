package com.ixsatra.search.base.magicindicator.buildins.commonnavigator.abs;

/**
 * Optional mark drawn over a CommonNavigator's tabs (a View), moved with the pager.
 */
public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
