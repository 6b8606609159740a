/*
 * A skeleton placeholder layout inflated into itself. Its only control is the visibility of its
 * center part, which PageLoadingView.setSkeletonVisibility drives.
 */
package com.ixsatra.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixsatra.search.R;

public class SkeletonLoadingView extends ConstraintLayout {
    private View centerParent;

    public SkeletonLoadingView(@NonNull Context context) {
        this(context, null);
    }

    public SkeletonLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkeletonLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        inflate(getContext(), R.layout.ss_skeleton_load_view,this);
        centerParent = findViewById(R.id.view_center_parent);
    }

    public void setCenterVisibility(int visibility){
        // centerParent is looked up in the constructor, so this can be called right after
        // construction.
        centerParent.setVisibility(visibility);
    }
}
