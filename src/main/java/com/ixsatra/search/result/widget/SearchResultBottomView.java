/*
 * Inflates a bottom bar layout into this RelativeLayout and turns a tap on its take_photo_again
 * view into an onHide call on the registered ResultCallback. Every constructor chains into the
 * three-argument one, so the layout is inflated and the click listener attached as soon as the
 * view is built. The callback can be set later or never.
 */
package com.ixsatra.search.result.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsatra.search.R;
import com.ixsatra.search.result.ResultCallback;

public class SearchResultBottomView extends RelativeLayout {
    private TextView takePhotoAgainView;

    /**
     * Stays null until setResultProtocol is called; the click handler checks for null, so a tap
     * before then does nothing.
     */
    private ResultCallback resultProtocol;

    public void setResultProtocol(ResultCallback resultProtocol) {
        this.resultProtocol = resultProtocol;
    }

    public SearchResultBottomView(Context context) {
        this(context, null);
    }

    public SearchResultBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Passing this as the root attaches the inflated children directly to this view, which has to
     * happen before initViews looks up take_photo_again.
     */
    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.psdk_result_bottom, this);
        initViews();
    }

    public SearchResultBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void initViews() {
        takePhotoAgainView = findViewById(R.id.take_photo_again);
        takePhotoAgainView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultProtocol != null) resultProtocol.onHide();
            }
        });

    }
}
