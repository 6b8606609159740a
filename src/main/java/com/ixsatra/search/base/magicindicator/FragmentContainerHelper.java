package com.ixsatra.search.base.magicindicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects a tab on its indicators without a ViewPager's events, e.g. right after a tap.
 */
public class FragmentContainerHelper {
    private final List<MagicIndicator> indicators = new ArrayList<>();

    public void attachMagicIndicator(MagicIndicator magicIndicator) {
        if (!indicators.contains(magicIndicator)) {
            indicators.add(magicIndicator);
        }
    }

    public void handlePageSelected(int selectedIndex, boolean smooth) {
        for (MagicIndicator indicator : indicators) {
            indicator.onPageSelected(selectedIndex, smooth);
        }
    }
}
