package com.ixsatra.search.camera;

import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.ixsatra.search.R;
import com.ixsatra.search.logic.RotationTracker;
import com.ixsatra.search.logic.listener.TakePhotoView;
import com.ixsatra.search.utils.ScreenUtils;
import com.ixsatra.search.view.FocusView;
import com.ixsatra.search.view.GridView;
import com.ixsatra.search.view.TakeBottomView;
import com.ixsatra.search.view.TakeTipsView;
import com.ixsatra.search.view.TakeTopView;

/**
 * The layer over the camera preview: grid, focus ring, tip, top bar (close) and bottom bar
 * (shutter, album, lamp). The bars report through the TakePhotoView callback; a tap elsewhere
 * focuses there once setDealTouch(true) has been called.
 */
public class CameraView extends FrameLayout {
    /**
     * Side of the focus area in the camera's -1000..1000 space; metering uses 1.5 times it.
     */
    private static final int FOCUS_AREA_SIZE = 200;

    private final GridView gridView;
    private final FocusView focusView;
    private final TakeTopView topView;
    private final TakeTipsView tipsView;
    private final TakeBottomView bottomView;
    private final RotationTracker rotationTracker;
    private TakePhotoView takeViewCallback;
    private boolean cameraEnabled = true;
    private boolean dealTouch;
    private boolean disabled;

    public CameraView(FragmentActivity activity) {
        super(activity);
        gridView = new GridView(activity);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int focusSize = ScreenUtils.dp2px(activity, 72);
        focusView = new FocusView(activity);
        addView(focusView, new LayoutParams(focusSize, focusSize));

        topView = new TakeTopView(activity);
        addView(topView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        tipsView = new TakeTipsView(activity);
        int padding = ScreenUtils.dp2px(activity, 10);
        tipsView.setPadding(padding, padding / 2, padding, padding / 2);
        tipsView.setTextColor(Color.WHITE);
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tipsView.setVisibility(GONE);
        addView(tipsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        bottomView = new TakeBottomView(activity);
        addView(bottomView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        rotationTracker = new RotationTracker(activity);
    }

    public void setTakeViewCallback(TakePhotoView callback) {
        this.takeViewCallback = callback;
        topView.setCallBack(callback);
        bottomView.setCallBack(callback);
    }

    /**
     * Without the camera there is no grid and taps do not focus.
     */
    public void setCameraEnabled(boolean enabled) {
        this.cameraEnabled = enabled;
        gridView.setVisibility(enabled ? VISIBLE : GONE);
    }

    /**
     * Shows text for durationMs.
     *
     * @param atTop  under the top bar instead of the middle of the screen
     * @param accent on the theme colour instead of a dark translucent background
     */
    public void showTip(String text, int durationMs, boolean atTop, boolean accent) {
        LayoutParams params = (LayoutParams) tipsView.getLayoutParams();
        params.gravity = atTop ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.CENTER;
        params.topMargin = atTop ? ScreenUtils.dp2px(getContext(), 80) : 0;
        tipsView.setLayoutParams(params);
        tipsView.setBackgroundColor(accent ? getResources().getColor(R.color.theme_color) : 0x99000000);
        tipsView.showTips(text, durationMs);
    }

    public void setDealTouch(boolean dealTouch) {
        this.dealTouch = dealTouch;
    }

    /**
     * A disabled view swallows every touch, so neither the bars nor tap-to-focus react.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        setAlpha(disabled ? 0.5f : 1f);
    }

    /**
     * The lamp icon switches itself on when tapped; an off flash (e.g. the camera closed) turns
     * it off again.
     */
    public void setFlash(boolean flashOn) {
        if (!flashOn) {
            bottomView.turnLampOff();
        }
    }

    /**
     * Starts following the device orientation; it is followed until release().
     */
    public void prepare() {
        rotationTracker.setEnabled(true);
        rotationTracker.enable();
    }

    public void stop() {
        focusView.cancelAnimation();
    }

    public void resume() {
        rotationTracker.enable();
    }

    public void release() {
        rotationTracker.setEnabled(false);
        rotationTracker.disable();
        focusView.cancelAnimation();
    }

    /**
     * The device orientation in degrees: 0, 90 or 270.
     */
    public int getOrientation() {
        return rotationTracker.getCurrentRotation();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return disabled || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disabled) {
            return true;
        }
        if (takeViewCallback != null && takeViewCallback.onTouch(event)) {
            return true;
        }
        if (!dealTouch || !cameraEnabled) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            focusAt(event.getX(), event.getY());
        }
        return true;
    }

    private void focusAt(float x, float y) {
        focusView.setTranslationX(x - focusView.getWidth() / 2f);
        focusView.setTranslationY(y - focusView.getHeight() / 2f);
        focusView.playFocusAnimation();
        if (takeViewCallback != null) {
            takeViewCallback.onFocusAreaChanged(toCameraRect(x, y, FOCUS_AREA_SIZE),
                    toCameraRect(x, y, FOCUS_AREA_SIZE * 3 / 2));
        }
    }

    /**
     * A square of the given side around the tap, in the camera's -1000..1000 space and kept
     * inside it.
     */
    private Rect toCameraRect(float x, float y, int size) {
        float nx = getWidth() > 0 ? x / getWidth() : 0.5f;
        float ny = getHeight() > 0 ? y / getHeight() : 0.5f;
        // The screen is held in portrait, where the back camera's frame is turned by 90 degrees:
        // the camera's x runs down the view, its y from right to left.
        int cx = Math.round(ny * 2000 - 1000);
        int cy = Math.round(1000 - nx * 2000);
        int half = size / 2;
        int left = Math.max(-1000, Math.min(1000 - size, cx - half));
        int top = Math.max(-1000, Math.min(1000 - size, cy - half));
        return new Rect(left, top, left + size, top + size);
    }
}
