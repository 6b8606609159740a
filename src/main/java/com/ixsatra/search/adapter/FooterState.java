/*
 * Footer row marker whose state code defaults to 0, the empty state.
 */
package com.ixsatra.search.adapter;

public class FooterState {
    private int state;

    public int getState() {
        return state;
    }
}
