/*
 * Show and hide hooks for a result view, with a no-op implementation and a variant that can also
 * hide the result view.
 */
package com.ixsatra.search.result;

public interface ResultCallback {

    void onShow();

    void onHide();


    class EmptyResultCallback implements ResultCallback {

        @Override
        public void onShow() {
        }

        @Override
        public void onHide() {
        }

    }


    interface ResultActionCallback extends ResultCallback {
        void hideResultView();
    }
}
