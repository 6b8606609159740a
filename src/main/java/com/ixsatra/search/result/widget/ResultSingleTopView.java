/*
 * Top bar for the single-question result page: a white bar with a back button and a fade driven by
 * applyAlpha. Back is pressed only when the context is a FragmentActivity whose fragment state is
 * not yet saved.
 */
package com.ixsatra.search.result.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixsatra.search.R;

public class ResultSingleTopView extends RelativeLayout {

    private TextView backView;

    public ResultSingleTopView(Context context) {
        this(context, null);
    }

    public ResultSingleTopView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void onBack() {
        if (getContext() instanceof FragmentActivity &&
                !((FragmentActivity) getContext()).getSupportFragmentManager().isStateSaved()) {
            ((FragmentActivity) getContext()).onBackPressed();
        }
    }

    public ResultSingleTopView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflate = LayoutInflater.from(context);
        View rootView = inflate.inflate(R.layout.psdk_view_result_single_top, this);
        setBackgroundColor(0xFFFFFFFF);
        backView = rootView.findViewById(R.id.resultTopBack);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    public void applyAlpha(float progress) {
        // After the clamp, alpha = 2p − 1 runs from 0 at p ≤ 0.5 to 1 at p = 1; for example, p =
        // 0.75 gives 0.5.
        progress = Math.max(progress, 0.5f);//原始的得到的范围是0-1，变成0.5-1
        // 以下代码将出现 0至1的渐变
        if (progress >= 0.5f) {
            float alphaValue = progress * 2 - 1;
            // At full opacity, setAlpha is skipped when the view is already at 1.
            if (alphaValue == 1 && getAlpha() != 1) {
                setAlpha(1);
            } else {
                setAlpha(alphaValue);
            }
        }
    }

}
