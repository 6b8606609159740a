/*
 * Text view with the widget_bg_btn background whose setClickable also dims it: false sets alpha to
 * 0.5 and true restores 1. The shorter constructors chain to the three-argument one, so the
 * background is set however the view is built.
 */
package com.ixsatra.search.adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixsatra.search.R;

public class ButtonTextView extends AppCompatTextView {
    public ButtonTextView(Context context) {
        this(context, null);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        if (!clickable) {
            setAlpha(.5f);
        } else {
            setAlpha(1f);
        }
    }

    public ButtonTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.drawable.widget_bg_btn);
    }
}
