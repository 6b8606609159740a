/*
 * A full-page loading view. It inflates a layout that holds a line view and a SkeletonLoadingView.
 * startLineAnimation plays a translate animation loaded once from resources on the line view. The
 * animation is cleared on detach and whenever the view is made GONE or INVISIBLE.
 * setSkeletonVisibility forwards to the skeleton's center part.
 */
package com.ixsatra.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixsatra.search.R;

public class PageLoadingView extends ConstraintLayout {
    private Animation translateAnim;
    private View loadingLine;
    private SkeletonLoadingView skeletonView;

    public PageLoadingView(@NonNull Context context) {
        this(context, null);
    }

    public PageLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.ss_full_page_loading_view, this);
        loadingLine = findViewById(R.id.viewLine);
        skeletonView = findViewById(R.id.view_skeleton);
        translateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.result_translate);
    }

    public void stopLineAnimation() {
        if (loadingLine != null) {
            loadingLine.clearAnimation();
        }
    }

    public void startLineAnimation() {
        if (loadingLine != null && translateAnim != null) {
            // Clearing first makes a repeated call restart the shared Animation instance from its
            // beginning.
            loadingLine.clearAnimation();
            loadingLine.startAnimation(translateAnim);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLineAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        // Only hiding stops the line. Setting VISIBLE does not restart it, so startLineAnimation
        // must be called again.
        if (visibility == GONE || visibility == INVISIBLE) {
            stopLineAnimation();
        }
        super.setVisibility(visibility);
    }

    public void setSkeletonVisibility(int visibility) {
        // Accepts VISIBLE, INVISIBLE or GONE, applied to the skeleton's center part only.
        skeletonView.setCenterVisibility(visibility);
    }
}
