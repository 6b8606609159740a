/*
 * Caches findViewById lookups under one root view by id, so repeated findView calls for the same
 * found id search the view tree only once.
 */
package com.ixsatra.search.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {
    private View rootView;
    private SparseArray<View> viewCache;

    private ViewFinder(View rootView) {
        this.rootView = rootView;
        viewCache = new SparseArray<>();
    }

    public static ViewFinder of(View rootView) {
        return new ViewFinder(rootView);
    }

    public <T extends View> T findView(int resId) {
        View view = viewCache.get(resId);
        if (view == null) {
            view = rootView.findViewById(resId);
            viewCache.put(resId, view);
        }

        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the caller assigns the result.
        return (T) view;
    }
}
