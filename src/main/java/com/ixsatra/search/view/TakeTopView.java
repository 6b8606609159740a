/*
 * The top control bar of the photo screen, holding a close button. A click on it is dropped if
 * FastClickUtil reports a rapid repeat or no callback is set; otherwise it is forwarded to
 * TakePhotoView.clickClose. getRotateView lists the close button only while it is visible.
 */
package com.ixsatra.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixsatra.search.R;
import com.ixsatra.search.logic.listener.TakePhotoView;
import com.ixsatra.search.utils.FastClickUtil;

import java.util.ArrayList;

/**
 * 拍照页面-顶部控制栏
 */
public class TakeTopView extends RelativeLayout implements View.OnClickListener {
    private TakePhotoView callBack;
    private ImageView closeButton;

    public TakeTopView(Context context) {
        this(context, null);
    }

    public TakeTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TakeTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ps_view_take_top,
                this);

        closeButton = findViewById(R.id.btn_close);

        closeButton.setOnClickListener(this);
    }

    /**
     * 返回需要旋转的view集合
     */
    public View[] getRotateView() {
        ArrayList<View> array = new ArrayList<>();
        // setCloseVisible uses GONE, so a hidden close button yields an empty array.
        if (closeButton.getVisibility() == VISIBLE) {
            array.add(closeButton);
        }
        // Passing a zero-length array makes toArray allocate one of the right size.
        return array.toArray(new View[]{});
    }

    @Override
    public void onClick(View view) {
        if (FastClickUtil.isFastClick()) {
            return;
        }
        if (callBack == null) {
            return;
        }
        int vid = view.getId();
        // The close button reports through clickClose on the shared callback.
        if (vid == R.id.btn_close) {
            callBack.clickClose();
        }
    }

    public void setCallBack(TakePhotoView callBack) {
        this.callBack = callBack;
    }

    public void setCloseVisible(boolean visible) {
        // GONE removes the button from layout and also from getRotateView's result.
        closeButton.setVisibility(visible ? VISIBLE : GONE);
    }
}
