/*
 * A Dialog that passes weak-reference wrappers from ListenerWrappers to the framework for its
 * cancel, dismiss and show listeners. It keeps each listener in a field itself, so the listeners
 * stay reachable exactly as long as the dialog does.
 */
package com.ixsatra.search.base.dialog;

import android.app.Dialog;
import android.content.Context;

public class ListenerDialog extends Dialog {
    // The wrappers hold the listeners weakly; these keep them alive as long as the dialog.
    private OnCancelListener cancelListener;
    private OnDismissListener dismissListener;
    private OnShowListener showListener;

    public ListenerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        // Passing null stores null and wraps a null reference, so the wrapper then does nothing
        // when the event fires.
        cancelListener = listener;
        super.setOnCancelListener(ListenerWrappers.wrapCancel(listener));
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
        super.setOnDismissListener(ListenerWrappers.wrapDismiss(listener));
    }

    @Override
    public void setOnShowListener(OnShowListener listener) {
        showListener = listener;
        super.setOnShowListener(ListenerWrappers.wrapShow(listener));
    }
}
