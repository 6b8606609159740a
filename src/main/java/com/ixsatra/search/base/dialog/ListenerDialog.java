package com.ixsatra.search.base.dialog;

import android.app.Dialog;
import android.content.Context;

public class ListenerDialog extends Dialog {

    public ListenerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        super.setOnCancelListener(ListenerWrappers.wrapCancel(listener));
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(ListenerWrappers.wrapDismiss(listener));
    }

    @Override
    public void setOnShowListener(OnShowListener listener) {
        super.setOnShowListener(ListenerWrappers.wrapShow(listener));
    }
}
