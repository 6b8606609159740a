package com.ixsatra.search.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the module's fragments: inflates getLayoutId() (or getLayoutRes()), runs initView() and
 * loadData() once the view exists, and reports onLazyVisible / onLazyInvisible as the fragment
 * becomes visible to the user or stops being so (resumed, not hidden, user-visible).
 */
public abstract class BaseFragment extends Fragment {
    private boolean lazyVisible;
    private boolean firstVisible = true;

    protected int getLayoutId() {
        return getLayoutRes();
    }

    protected int getLayoutRes() {
        return 0;
    }

    protected abstract void initView();

    protected abstract void loadData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        loadData();
    }

    /**
     * @param isFirstVisible true only the first time the fragment becomes visible
     */
    protected void onLazyVisible(boolean isFirstVisible) {
    }

    protected void onLazyInvisible() {
    }

    /**
     * Called when the view goes, for subclasses that hold list views to let go of them.
     */
    protected void unbindRecycler() {
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dispatchVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        dispatchVisibility();
    }

    private void dispatchVisibility() {
        boolean visible = isResumed() && !isHidden() && getUserVisibleHint() && getView() != null;
        if (visible == lazyVisible) {
            return;
        }
        lazyVisible = visible;
        if (visible) {
            onLazyVisible(firstVisible);
            firstVisible = false;
        } else {
            onLazyInvisible();
        }
    }

    @Override
    public void onDestroyView() {
        unbindRecycler();
        super.onDestroyView();
    }
}
