/*
 * Full-screen crop screen, launched with a PicSearchBean in its intent. loadData closes the screen
 * when the bean or its file path is missing. Otherwise it wires the buttons, lets a CropController
 * load the image, and rotates the tip and buttons for sideways photos. It also queues an idle
 * handler that resets the web view manager once the main thread goes idle. finish removes that
 * handler and sets the exit animation.
 */
package com.ixsatra.search.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsatra.search.R;
import com.ixsatra.search.base.WakeLockActivity;
import com.ixsatra.search.entity.PicSearchBean;
import com.ixsatra.search.utils.ClickDebouncer;
import com.ixsatra.search.web.WebViewManager;

public class CropperActivity extends WakeLockActivity {
    private ImageView completeButton;
    private ImageView rotateButton;
    private TextView tipText;
    private ImageView retakeButton;
    private RelativeLayout cropperLayout;
    private CropController cropController;
    /**
     * Returning false runs the reset once, because the queue drops the handler after its first
     * idle call.
     */
    private final MessageQueue.IdleHandler idleHandler = () -> {
        WebViewManager.getInstance().reset(false);
        return false;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_tutorship_activity_cropper;
    }

    @Override
    protected void initView() {
        completeButton = findViewById(R.id.btn_complete);
        rotateButton = findViewById(R.id.btn_rotate);
        tipText = findViewById(R.id.tv_tips);
        retakeButton = findViewById(R.id.btn_take_photo_again);
        cropperLayout = findViewById(R.id.cropper_layout);
    }

    @Override
    protected void loadData() {
        // The extra key must match the one the static start method writes.
        PicSearchBean picSearchBean = (PicSearchBean) getIntent().getSerializableExtra("params_picture_info");
        if (picSearchBean == null || TextUtils.isEmpty(picSearchBean.getFilePath())) {
            finish();
            return;
        }
        bindClickListeners();
        cropController = new CropController();
        // start must come before loadImage and showTip, which use the cropper it creates.
        cropController.start(this, picSearchBean);
        cropController.loadImage();
        showTip();
        Looper.myQueue().addIdleHandler(idleHandler);
    }

    private void bindClickListeners() {
        // Taps on complete are throttled to one per two seconds so a double tap cannot crop and
        // submit twice; the subscription is handed to addDisposable.
        addDisposable(ClickDebouncer.throttleClick(completeButton, view -> cropController.onComplete(cropperLayout), 2 * 1000));
        // Each tap turns the image a quarter turn in the negative direction.
        rotateButton.setOnClickListener(view -> cropController.rotate(-90));
        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropController.onRetake();
            }
        });
    }

    private void showTip() {
        String tip = cropController.getTip();
        tipText.setText(tip);
        // The unrotated text width feeds the vertical offset that computeTipOffset returns.
        float tipWidth = tipText.getPaint().measureText(tip);
        Pair<Integer, PointF> offset = cropController.computeTipOffset(tipWidth);
        if (offset != null) {
            tipText.setTranslationX(offset.second.x);
            tipText.setTranslationY(offset.second.y);
            // The tip and the complete and rotate buttons share one rotation; the retake button
            // stays as laid out.
            tipText.setRotation(offset.first);
            completeButton.setRotation(offset.first);
            rotateButton.setRotation(offset.first);
        }
    }

    /**
     * Puts the bean under the key that loadData reads and plays a fade-in enter animation.
     */
    public static void start(Activity context, PicSearchBean picSearchBean) {
        Intent starter = new Intent(context, CropperActivity.class);
        starter.putExtra("params_picture_info", picSearchBean);
        context.startActivity(starter);
        context.overridePendingTransition(R.anim.fade_in, R.anim.fade_still);
    }

    @Override
    public void finish() {
        super.finish();
        // Removing the handler here stops a web view reset that has not fired yet from running
        // after the screen closes.
        Looper.myQueue().removeIdleHandler(idleHandler);
        overridePendingTransition(R.anim.fade_still, R.anim.fade_still);
    }
}
