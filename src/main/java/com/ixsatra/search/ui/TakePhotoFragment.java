/*
 * Connects a SearchCameraLogic presenter to the take_photo_layout frame and relays lifecycle
 * events to it. Becoming visible resumes it, becoming hidden pauses it, and activity results and
 * destruction are forwarded. The presenter is only created in initView, so every other callback
 * here depends on initView having run first.
 */
package com.ixsatra.search.ui;

import android.content.Intent;
import android.widget.FrameLayout;

import com.ixsatra.search.R;
import com.ixsatra.search.base.BaseFragment;
import com.ixsatra.search.base.kLog.api.KLog;
import com.ixsatra.search.logic.BaseCameraLogic;
import com.ixsatra.search.logic.SearchCameraLogic;

public class TakePhotoFragment extends BaseFragment {
    public static TakePhotoFragment newInstance() {
        return new TakePhotoFragment();
    }



    @Override
    protected void loadData() {
    }

    FrameLayout takePhotoLayout;
    /**
     * Typed as the base class, so only the BaseCameraLogic API is used here; the concrete
     * SearchCameraLogic is picked in initView.
     */
    private BaseCameraLogic presenter;

    @Override
    protected int getLayoutRes() {
        return R.layout.psdk_tutorship_activity_take_photo;
    }

    @Override
    protected void onLazyVisible(boolean isFirstInvisible) {
        super.onLazyVisible(isFirstInvisible);
        // Resumes on every visible transition, not only the first; isFirstInvisible is only handed
        // to super.
        presenter.onResume();
    }

    @Override
    protected void onLazyInvisible() {
        super.onLazyInvisible();
        presenter.setPaused(true);
    }

    @Override
    protected void initView() {
        // getView() is null until the fragment's view exists, so this must run after view creation
        // or it throws.
        takePhotoLayout = (FrameLayout) getView().findViewById(R.id.take_photo_layout);
        presenter = new SearchCameraLogic();
        presenter.attach(takePhotoLayout, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        KLog.info("TakePhotoFragment onActivityResult");
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

}
