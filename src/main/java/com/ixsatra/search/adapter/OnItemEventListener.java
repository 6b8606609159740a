/*
 * Callback that BaseRecyclerAdapter hands to every holder, taking an event code and an object.
 */
package com.ixsatra.search.adapter;

public interface OnItemEventListener {
    void onItemEvent(int what, Object obj);
}
