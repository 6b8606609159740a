/*
 * An image view that plays a two-stage focus animation. Each playFocusAnimation call first scales
 * the view 1.2 → 1.3 → 1.0 over 500 ms while fully opaque, then fades its alpha from 1 to 0 over
 * another 500 ms. The scale set and the fade animator are each built once and reused. The fade is
 * started from the scale set's end callback. A repeat call cancels both and restarts the scale
 * set. The view starts at alpha 0, so it is only seen while an animation runs.
 */
package com.ixsatra.search.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.ixsatra.search.R;

public class FocusView extends AppCompatImageView {
    private AnimatorSet animatorSet;
    private ObjectAnimator fadeAnimator;
    /**
     * Set true at the start of playFocusAnimation and set false only in the fade animator's end
     * callback.
     */
    private boolean animating = false;
    public FocusView(Context context) {
        super(context);
        initView();
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void refreshFinishIcon(){
        try {
            setImageResource(R.drawable.correction_icon_focus_finish);
            postInvalidate();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFinishIcon(){
        try {
            setImageResource(R.drawable.correction_icon_focus_finish);
            postInvalidate();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(){
        try {
            setImageResource(R.drawable.correction_icon_focus_finish);
            // Alpha 0 keeps the view invisible until the scale set's start callback raises it to
            // 1.
            setAlpha(0.f);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Dropping the listeners and nulling the set makes the next playFocusAnimation build a new set
     * with a fresh listener. fadeAnimator is left untouched.
     */
    public void cancelAnimation() {
        if (animatorSet != null) {
            try {
                animatorSet.cancel();
                animatorSet.removeAllListeners();
                animatorSet = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void playFocusAnimation() {
        animating = true;
        if (animatorSet == null) {
            // With linear interpolation over 500 ms, the three keyframes give two 250 ms segments.
            // The view grows from 1.2 to 1.3, then shrinks to its normal size.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1.2f, 1.3f, 1.0f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1.2f, 1.3f, 1.0f);

            animatorSet = new AnimatorSet();
            animatorSet.play(scaleX).with(scaleY);
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.setDuration(500);

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animator) {
                    // Alpha must be raised here because initView leaves it at 0 and a finished
                    // fade also ends at 0.
                    setAlpha(1.f);
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animator) {
                    showFinishIcon();
                    // Created on the first scale end only. Later runs reuse the same animator and
                    // its listener.
                    if (fadeAnimator == null) {
                        fadeAnimator = ObjectAnimator.ofFloat(FocusView.this, "alpha", 1f, 0f);
                        fadeAnimator.setDuration(500);
                        fadeAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(@NonNull Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(@NonNull Animator animator) {
                                refreshFinishIcon();
                                animating = false;
                            }

                            @Override
                            public void onAnimationCancel(@NonNull Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(@NonNull Animator animator) {
                            }
                        });
                    }

                    fadeAnimator.start();
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animator) {
                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animator) {
                }
            });
        } else {
            // Cancelling an Animator also invokes onAnimationEnd, which starts the fade. The fade
            // is therefore checked and cancelled after this step, not before.
            if (animatorSet.isRunning()) {
                animatorSet.cancel();
            }

            if (fadeAnimator != null && fadeAnimator.isRunning()) {
                fadeAnimator.cancel();
            }
        }
        animatorSet.start();
    }
}
