package com.ixsatra.search.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolderUtils {

    /**
     * Returns the first holder of the given class among the list's attached children, or null
     * when none is attached.
     */
    public static <T extends RecyclerView.ViewHolder> T findViewHolder(RecyclerView recyclerView, Class<T> holderClass) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            if (holderClass.isInstance(holder)) {
                return holderClass.cast(holder);
            }
        }
        return null;
    }
}
