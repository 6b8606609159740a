/*
 * A flashlight toggle with a blinking hint overlay. Tapping the lamp icon flips lampOn, swaps the
 * on/off drawable and reports the new state through TakePhotoView.setFlashEnabled. Taps do nothing
 * until setCallBack has supplied a callback. setBlinkVisible shows a pulsing alpha overlay only
 * while the lamp is off. The pulse is an AnimatorSet built once and reused, and it stops when
 * hidden or detached.
 */
package com.ixsatra.search.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixsatra.search.R;
import com.ixsatra.search.logic.listener.TakePhotoView;

/**
 * 电筒控件
 */
public class LampLightView extends FrameLayout {
    private final ImageView lampLight;
    private final ImageView alphaImage;
    private AnimatorSet blinkSet;
    private TakePhotoView callBack;
    private boolean lampOn;

    public LampLightView(@NonNull Context context) {
        this(context, null);
    }

    public LampLightView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LampLightView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View root = LayoutInflater.from(context).inflate(R.layout.ps_lamplight_view, this);
        lampLight = root.findViewById(R.id.lamplight);
        alphaImage = root.findViewById(R.id.alpha);

        lampLight.setOnClickListener((v) -> {
            // With no callback the tap is ignored entirely, so lampOn and the icon stay unchanged.
            if (callBack == null) return;
            lampOn = !lampOn;
            if (lampOn) {
                lampLight.setImageResource(R.drawable.iv_light_on);
            } else {
                lampLight.setImageResource(R.drawable.iv_light_off);
            }
            callBack.setFlashEnabled(lampOn);
        });
    }

    public void setBlinkVisible(boolean visible) {
        if (visible) {
            // A blink request while the lamp is on is ignored, and the overlay keeps whatever
            // visibility it had.
            if (!lampOn) {
                alphaImage.setVisibility(VISIBLE);
                updateBlink();
            }
        } else {
            alphaImage.setVisibility(GONE);
            if (blinkSet != null) {
                blinkSet.cancel();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (blinkSet != null) {
            blinkSet.cancel();
        }
    }

    private void updateBlink() {
        // If the lamp icon itself is hidden, for example by TakeBottomView.setToolsVisible, the
        // blink is stopped and the overlay hidden instead of started.
        if (lampLight.getVisibility() != VISIBLE) {
            if (blinkSet != null) {
                blinkSet.cancel();
            }
            alphaImage.setVisibility(GONE);
            return;
        }

        if (blinkSet == null) {
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(alphaImage, "alpha", 0f, 1f);
            // Each child repeats forever and reverses direction, so the overlay keeps pulsing
            // until blinkSet is cancelled.
            fadeIn.setRepeatCount(ObjectAnimator.INFINITE);
            fadeIn.setRepeatMode(ObjectAnimator.REVERSE);
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(alphaImage, "alpha", 1f, 0f);
            fadeOut.setRepeatCount(ObjectAnimator.INFINITE);
            fadeOut.setRepeatMode(ObjectAnimator.REVERSE);
            blinkSet = new AnimatorSet();
            blinkSet.play(fadeIn).with(fadeOut);
            // The 800 ms duration applies to each child animator, so one fade in or out takes 800
            // ms.
            blinkSet.setDuration(800);
        }
        blinkSet.start();
    }

    /**
     * Only the icon and flag are reset. The callback is not told, so the caller must switch the
     * flash off itself.
     */
    public void turnOff(){
        lampLight.setImageResource(R.drawable.iv_light_off);
        lampOn = false;
    }

    public ImageView getLampLight() {
        return lampLight;
    }

    public void setCallBack(TakePhotoView callBack) {
        this.callBack = callBack;
    }
}
