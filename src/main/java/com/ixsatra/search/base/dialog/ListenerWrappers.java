/*
 * Weak-reference adapters for the three dialog callbacks. Each one holds its listener only through
 * a WeakReference and forwards the event while that listener is still reachable. Once the listener
 * has been collected, get() returns null and the event is dropped silently. Callers therefore have
 * to keep their own strong reference, as ListenerDialog does with its fields, or callbacks may
 * stop firing without warning.
 */
package com.ixsatra.search.base.dialog;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/**
 * 用弱引用包装dialog的监听回调
 */
public class ListenerWrappers {

    public static WeakCancelListener wrapCancel(DialogInterface.OnCancelListener listener) {
        return new WeakCancelListener(listener);
    }

    public static WeakDismissListener wrapDismiss(DialogInterface.OnDismissListener listener) {
        return new WeakDismissListener(listener);
    }

    public static WeakShowListener wrapShow(DialogInterface.OnShowListener listener) {
        return new WeakShowListener(listener);
    }

    /**
     * Forwards onCancel to the wrapped listener if it still exists, otherwise ignores it.
     */
    public static class WeakCancelListener implements DialogInterface.OnCancelListener {

        private WeakReference<DialogInterface.OnCancelListener> listenerRef;


        public WeakCancelListener(DialogInterface.OnCancelListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            DialogInterface.OnCancelListener listener = listenerRef.get();
            if (listener != null) {
                listener.onCancel(dialog);
            }
        }
    }

    /**
     * Forwards onDismiss to the wrapped listener if it still exists, otherwise ignores it.
     */
    public static class WeakDismissListener implements DialogInterface.OnDismissListener {

        private WeakReference<DialogInterface.OnDismissListener> listenerRef;


        public WeakDismissListener(DialogInterface.OnDismissListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            DialogInterface.OnDismissListener listener = listenerRef.get();
            if (listener != null) {
                listener.onDismiss(dialog);
            }
        }
    }

    /**
     * Forwards onShow to the wrapped listener if it still exists, otherwise ignores it.
     */
    public static class WeakShowListener implements DialogInterface.OnShowListener {

        private WeakReference<DialogInterface.OnShowListener> listenerRef;


        public WeakShowListener(DialogInterface.OnShowListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onShow(DialogInterface dialog) {
            DialogInterface.OnShowListener listener = listenerRef.get();
            if (listener != null) {
                listener.onShow(dialog);
            }
        }
    }

}
