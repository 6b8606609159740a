package com.ixsatra.search.permission;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ixsatra.search.adapter.ViewFinder;
import com.ixsatra.search.utils.ScreenUtils;

/**
 * A centred dialog whose content is the subclass's layout, as wide as the screen less the margin
 * on each side. Subclasses find and fill their views in bindViews.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    private static final String KEY_MARGIN = "BaseDialogFragment.margin";
    private static final String KEY_OUT_CANCEL = "BaseDialogFragment.outCancel";

    /**
     * Margin on the left and right, in dp.
     */
    private int margin;
    private boolean outCancel = true;

    public abstract int getLayoutId();

    public abstract void bindViews(ViewFinder finder, BaseDialogFragment dialogFragment);

    public BaseDialogFragment setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    /**
     * Whether the back key or a touch outside the dialog closes it.
     */
    public BaseDialogFragment setOutCancel(boolean outCancel) {
        this.outCancel = outCancel;
        return this;
    }

    /**
     * Shows the dialog, also when the activity's state has already been saved.
     */
    public void show(FragmentManager manager) {
        manager.beginTransaction()
                .add(this, getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (savedInstanceState != null) {
            margin = savedInstanceState.getInt(KEY_MARGIN);
            outCancel = savedInstanceState.getBoolean(KEY_OUT_CANCEL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(ViewFinder.of(view), this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(outCancel);
        setCancelable(outCancel);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = ScreenUtils.getScreenWidth(requireContext())
                - 2 * ScreenUtils.dp2px(requireContext(), margin);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_MARGIN, margin);
        outState.putBoolean(KEY_OUT_CANCEL, outCancel);
    }
}
