/*
 * A round shutter button drawn as a filled circle in the theme color, 30 dp in radius, centered on
 * the view's pivot. Touch-down starts a 50 ms shrink to 5/6 of that radius. The click listener
 * fires once per press: on release if the shrink has finished, otherwise from the shrink's end
 * callback if the finger has already lifted. Clicks come only from this touch handling, because
 * setOnClickListener just stores the listener.
 */
package com.ixsatra.search.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.ixsatra.search.R;
import com.ixsatra.search.utils.ScreenUtils;

/**
 * 拍照快门控件
 */
public class ShutterView extends View {
    /**
     * The radius currently drawn. It moves between baseRadius and baseRadius * 5 / 6.
     */
    private int radius;
    private int baseRadius;
    private OnClickListener clickListener;
    private Paint fillPaint;
    private ValueAnimator animator;
    private boolean animating = false;
    private boolean pressed = false;

    public ShutterView(Context context) {
        this(context, null);
    }

    public ShutterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShutterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseRadius = ScreenUtils.dp2px(context, 30);
        radius = baseRadius;
        int backColor = context.getResources().getColor(R.color.theme_color);
        fillPaint = createPaint(backColor);
    }

    private Paint createPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The pivot defaults to the view's center, so the circle is centered unless the pivot is
        // changed.
        canvas.drawCircle(getPivotX(), getPivotY(), radius, fillPaint);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // super is not called, so View's own click handling is not wired up. onTouchEvent invokes
        // this listener directly.
        this.clickListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                playPressAnimation();
                return true;
            case MotionEvent.ACTION_UP:
            // ACTION_CANCEL is handled like ACTION_UP, so it also restores the radius and calls
            // the listener.
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                // Releasing during the 50 ms shrink skips this branch. onAnimationEnd then sees
                // pressed == false and performs the reset and click instead.
                if (!animating) {
                    radius = baseRadius;
                    invalidate();
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void playPressAnimation() {
        // A second touch-down while shrinking starts no new animator.
        if (animating) {
            return;
        }

        // Integer math: with baseRadius 90 px the circle shrinks to 90 * 5 / 6 = 75 px. A new
        // animator is created for every press.
        animator = ValueAnimator.ofInt(baseRadius, baseRadius * 5 / 6);
        animator.setDuration(50);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
                // If the finger is still down, the circle stays shrunk until ACTION_UP restores it
                // and clicks.
                if (!pressed) {
                    radius = baseRadius;
                    invalidate();
                    if (clickListener != null) {
                        clickListener.onClick(ShutterView.this);
                    }
                }
            }
        });
        animator.addUpdateListener(animation -> {
            // ofInt produces Integer values, so the cast is always valid here.
            radius = (Integer) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }
}
