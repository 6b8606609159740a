/*
 * The bottom control bar of the photo screen. It inflates the shutter, album button, complete
 * text, lamp view and a multi-image count container. Every click goes through one onClick, which
 * drops rapid repeats via FastClickUtil and forwards by view id to TakePhotoView. setCallBack
 * gives the same callback to the lamp view. The other methods toggle visibility of these parts and
 * list the views the caller rotates.
 */
package com.ixsatra.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixsatra.search.R;
import com.ixsatra.search.logic.listener.TakePhotoView;
import com.ixsatra.search.utils.FastClickUtil;

/**
 * 拍照页面-底部控制栏
 */
public class TakeBottomView extends ConstraintLayout implements View.OnClickListener {
    private TakePhotoView callBack;
    ImageView albumButton;
    ShutterView shutterButton;
    private LampLightView lampLightView;

    private ImageView multiImage;
    private TextView multiCountText;
    private ViewGroup countParent;

    public TakeBottomView(Context context) {
        this(context, null);
    }

    public TakeBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TakeBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ps_view_take_bottom,
                this, true);
        shutterButton = findViewById(R.id.btn_shutter);
        albumButton = findViewById(R.id.btn_album);
        lampLightView = findViewById(R.id.lamplightView);
        albumButton.setOnClickListener(this);
        shutterButton.setOnClickListener(this);
        View completeButton = findViewById(R.id.tv_complete);
        completeButton.setOnClickListener(this);
        multiCountText = findViewById(R.id.tv_multi_count);
        multiImage = findViewById(R.id.iv_multi_img);
        countParent = findViewById(R.id.fl_count_parent);

        // A click listener makes the bar clickable, so taps on its background are consumed rather
        // than passed to views beneath. Its id matches no branch in onClick.
        setOnClickListener(this);
    }

    public void setCountVisible(boolean visible) {
        // true shows the album button and hides the count container.
        if (visible) {
            albumButton.setVisibility(VISIBLE);
            countParent.setVisibility(GONE);
            return;
        }
        // INVISIBLE keeps the album button's layout space, unlike GONE in setToolsVisible.
        albumButton.setVisibility(INVISIBLE);
        countParent.setVisibility(VISIBLE);
    }

    public void turnLampOff(){
        lampLightView.turnOff();
    }

    public void setLampLightVisible(boolean visible) {
        lampLightView.setBlinkVisible(visible);
    }

    public void setToolsVisible(boolean visible) {
        if (lampLightView.getLampLight() == null || albumButton == null) {
            return;
        }
        if (visible) {
            albumButton.setVisibility(VISIBLE);
            lampLightView.getLampLight().setVisibility(VISIBLE);
        } else {
            albumButton.setVisibility(GONE);
            lampLightView.getLampLight().setVisibility(GONE);
        }
    }

    public View[] getRotateView() {
        // Always four entries, in this order, whether or not each view is currently visible.
        return new View[]{shutterButton, lampLightView.getLampLight(), albumButton, countParent};
    }

    @Override
    public void onClick(View view) {
        // The fast-click check runs before the callback check.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        if (callBack == null) {
            return;
        }
        int vid = view.getId();
        if (vid == R.id.tv_complete) {// 使用
            callBack.clickComplete();
        } else if (vid == R.id.btn_album) {// 预览图片
            callBack.clickAlbum();
        } else if (vid == R.id.btn_shutter) {// 拍照
            callBack.clickTakePhoto();
        }
    }

    public void setCallBack(TakePhotoView callBack) {
        this.callBack = callBack;
        // Until this is called, lamp taps are ignored as well.
        this.lampLightView.setCallBack(callBack);
    }
}
