/*
 * A callback with one method that receives a selected position as an int.
 */
package com.ixsatra.search.view;

public interface IndexListener {
    void onIndexSelected(int position);
}
