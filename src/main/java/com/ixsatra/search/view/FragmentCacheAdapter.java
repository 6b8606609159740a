/*
 * A FragmentPagerAdapter with a fixed page count that keeps soft references to its fragments,
 * keyed by position. Subclasses create pages in createFragment and are told of each one through
 * onFragmentCached. The base instantiateItem calls getItem when no fragment exists yet for a
 * position. A newly created page is therefore cached and reported twice: once from getItem and
 * once from instantiateItem. Restored pages are reported once. destroyItem removes the position's
 * entry.
 */
package com.ixsatra.search.view;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 带缓存的Framgent
 */
public abstract class FragmentCacheAdapter extends FragmentPagerAdapter {
    private int count;
    private Map<Integer, SoftReference<Fragment>> fragmentCache = new HashMap<>();

    public FragmentCacheAdapter(FragmentManager fm, int count) {
        super(fm);
        this.count = count;
    }

    public abstract Fragment createFragment(int position);

    public abstract void onFragmentCached(int pos, Fragment fragment);

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
        fragmentCache.remove(position);
    }

    @Override
    public int getCount() {
        // A negative count is treated as zero pages.
        return Math.max(count, 0);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = createFragment(position);
        cacheFragment(position, fragment);
        return fragment;
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        cacheFragment(position, (Fragment) item);
        return item;
    }

    //将创建出来的fragment放入到缓存Map中
    private void cacheFragment(int position, Fragment fragment) {
        // A soft reference lets the fragment be collected under memory pressure without first
        // being removed from the map.
        fragmentCache.put(position, new SoftReference<>(fragment));
        onFragmentCached(position, fragment);
    }
}
