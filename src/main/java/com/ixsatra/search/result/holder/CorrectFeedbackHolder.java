/*
 * Shows a feedback link for a correction item; tapping it reports event 106 with the item's text
 * to the holder's item listener.
 */
package com.ixsatra.search.result.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsatra.search.R;
import com.ixsatra.search.adapter.BaseViewHolder;
import com.ixsatra.search.entity.TextHolder;
import com.ixsatra.search.utils.FastClickUtil;

/**
 * 纠正数据的显示。
 */
public class CorrectFeedbackHolder extends BaseViewHolder<TextHolder> {

    TextView feedbackView;

    public CorrectFeedbackHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.correct_feedback_holder);
    }

    @Override
    public void bind(TextHolder entity) {
        feedbackView = this.itemView.findViewById(R.id.tv_feed_back);
        feedbackView.setOnClickListener(v -> {

            // Taps that FastClickUtil flags as too quick are dropped, so a burst of taps sends one
            // event.
            if (FastClickUtil.isFastClick()) return;

            // 反馈事件
            itemListener.onItemEvent(106, entity.getText());

        });

    }


}
