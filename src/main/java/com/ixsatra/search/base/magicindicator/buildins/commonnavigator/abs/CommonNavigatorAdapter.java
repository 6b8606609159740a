package com.ixsatra.search.base.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/**
 * Supplies a CommonNavigator's tabs. getIndicator may return null for none.
 */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
