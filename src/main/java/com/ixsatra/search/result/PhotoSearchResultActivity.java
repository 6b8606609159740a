/*
 * Shows the result page for a photo search: a header with the photo, a pager with one
 * ResultFragment per recognised question, a float view whose tabs switch pages, and a bottom bar.
 * The ResultBean arrives in the intent built by start. loadData asks the activity-scoped
 * ResultViewModel to load it, and resultObserver reacts to each status the returned LiveData
 * reports. Partial and complete results build the pager once, while an empty result or a failed
 * call shows the no-result or error view and then calls dispatchScroll with the header height. The
 * AI button opens AISearchBottomSheet, which reads the same ViewModel, and pages call back through
 * the ResultActionCallback this activity implements.
 */
package com.ixsatra.search.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ixsatra.search.R;
import com.ixsatra.search.SearchSdk;
import com.ixsatra.search.base.MultiTouchViewPager;
import com.ixsatra.search.base.StatusBarUtils;
import com.ixsatra.search.base.WakeLockActivity;
import com.ixsatra.search.base.base_http.jetpack.CallResult;
import com.ixsatra.search.base.kLog.api.KLog;
import com.ixsatra.search.entity.PicSearchBean;
import com.ixsatra.search.entity.ResultBean;
import com.ixsatra.search.result.logic.PageSwitchListener;
import com.ixsatra.search.result.logic.PicSearchRequester;
import com.ixsatra.search.result.logic.ResultPageState;
import com.ixsatra.search.result.logic.ResultViewModel;
import com.ixsatra.search.result.widget.ResultFloatView;
import com.ixsatra.search.result.widget.ResultHeaderView;
import com.ixsatra.search.result.widget.ResultSingleTopView;
import com.ixsatra.search.result.widget.SearchMultiView;
import com.ixsatra.search.result.widget.SearchResultBottomView;
import com.ixsatra.search.ui.TakePhotoActivity;
import com.ixsatra.search.utils.CacheClearUtil;
import com.ixsatra.search.view.FragmentCacheAdapter;
import com.ixsatra.search.web.WebViewManager;

public class PhotoSearchResultActivity extends WakeLockActivity implements ResultCallback.ResultActionCallback {

    /**
     * Intent extra key for the Serializable ResultBean; start writes it and loadData reads it.
     */
    public static String intentResultKey = "INTENT_RESULT";
    private SearchResultBottomView bottomBar;
    private SearchMultiView multiView;
    private NestedScrollView scrollWrapper;
    /**
     * Read from the intent in loadData; when it is null the activity finishes before any other
     * setup.
     */
    private ResultBean resultBean;
    /**
     * Built once by bindResultData; once it is non-null, later results no longer rebuild the
     * pager.
     */
    private FragmentCacheAdapter pagerAdapter;
    private MultiTouchViewPager viewPager;
    private ResultFloatView floatView;
    private ResultHeaderView headerView;
    private CoordinatorLayout contentWrapper;
    private AppBarLayout tabBar;
    private ResultSingleBehaviorHelper behaviorHelper;
    private PageSwitchListener pageListener;
    private ResultSingleTopView topView;
    private ResultViewModel viewModel;
    private View aiButton;
    /**
     * Uptime of the last accepted AI-button click, used for the 500 ms debounce.
     */
    private long lastClickTime = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_single_result;
    }

    /**
     * Only finds views and wires the AI button; loadData uses these references, so it must run
     * after this method.
     */
    @Override
    protected void initView() {

        bottomBar = findViewById(R.id.result_bottom_bar);
        multiView = findViewById(R.id.view_result_multi);
        headerView = findViewById(R.id.viewResultHeader);
        scrollWrapper = findViewById(R.id.view_result_multi_scroll_wrapper);
        contentWrapper = findViewById(R.id.viewResultContentWrapper);
        tabBar = findViewById(R.id.viewTabBar);
        viewPager = findViewById(R.id.view_pager);
        floatView = findViewById(R.id.viewResultSingleFloat);
        aiButton = findViewById(R.id.iv_ai);

        // 置顶的 header
        topView = findViewById(R.id.view_result_top);

        aiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KLog.info("ai on click");

                long currentClickTime = SystemClock.uptimeMillis();
                // Only accepted clicks move lastClickTime: after a click at 1,000 ms, one at 1,300
                // ms is ignored (300 is not over 500), and one at 1,600 ms opens the sheet (600
                // over 500).
                if (currentClickTime - lastClickTime > 500) {
                    lastClickTime = currentClickTime;

                    ResultPageState result = viewModel.getResult();
                    // The sheet sends the result's image URL, so without a result or URL an error
                    // is shown and no sheet opens.
                    if(result == null || TextUtils.isEmpty(result.imageUrl)){
                        multiView.showCopyableError();
                        return;
                    }

                    BottomSheetDialogFragment dialogFragment = new AISearchBottomSheet();
                    // Shown at once, so that its dialog exists for the peek height below.
                    dialogFragment.showNow(getSupportFragmentManager(), dialogFragment.getTag());

                    BottomSheetDialog dialog = (BottomSheetDialog) dialogFragment.getDialog();
                    KLog.info(resultBean.toString());

                    if (dialog != null) {
                        View bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                        // setPeekHeight takes pixels, so this 200 is not scaled by screen density.
                        BottomSheetBehavior.from(bottomSheet).setPeekHeight(200);
                    }
                }
            }
        });
    }


    @Override
    protected void loadData() {
        resultBean = (ResultBean) getIntent().getSerializableExtra(intentResultKey);
        if (resultBean == null) {
            finish();
            return;
        }

        // The activity scope makes this the same ResultViewModel that each ResultFragment and the
        // AI sheet obtain through getActivity().
        viewModel = ViewModelProviders.of(this).get(ResultViewModel.class);

        behaviorHelper = new ResultSingleBehaviorHelper();

        initListeners();

        // The result area shows its loading state before the request starts, so the first status
        // that arrives replaces the loading view.
        scrollWrapper.setVisibility(View.VISIBLE);
        multiView.setLoadingStyle(View.GONE);
        multiView.showLoading();

        // Each status update, from partial steps to the final or empty result, reaches
        // resultObserver while the activity is at least started.
        viewModel.loadResult(resultBean).observe(this, resultObserver);

        headerView.bindHeader(resultBean);

        // Both views report user actions back through this activity's ResultActionCallback
        // methods.
        bottomBar.setResultProtocol(this);
        multiView.setProtocol(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();

        StatusBarUtils.setStatusBarDarkMode(getWindow(), true);
    }

    @Override
    protected void onDestroy() {
        // Pending messages on the bottom bar's handler are dropped so none run after the activity
        // is gone.
        bottomBar.getHandler().removeCallbacksAndMessages(null);

        WebViewManager.getInstance().releaseDelayed();

        super.onDestroy();
        // Cache clearing is started asynchronously after the activity's own teardown.
        CacheClearUtil.clearCacheAsync();
    }

    private void setupStatusBar() {
        // Dark status-bar icons need API 23, so releases up to 22 get a gray bar and later ones a
        // white bar with the dark icons set in onCreate.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            StatusBarUtils.setStatusBarColor(getWindow(), 0xFF888888);
        } else {
            StatusBarUtils.setStatusBarColor(getWindow(), 0xFFFFFFFF);
        }
    }

    @Override
    public void onHide() {
        // Returns to the camera screen with the SDK's debug flag and user id.
        TakePhotoActivity.action(this,
                SearchSdk.getInstance().isDebug(),
                SearchSdk.getInstance().getUid());
    }

    protected void initListeners() {
        pageListener = new PageSwitchListener((direction, currentPage, questionIndex) -> {
        });
        viewPager.addOnPageChangeListener(pageListener);
        // Each time the header reports its size, the current heights of the header and float view
        // are read and the offset is applied to the content wrapper, tab bar, top view and float
        // view.
        headerView.setCallBack(headHeight -> {
            if (null != behaviorHelper) {
                int headerHeight = headerView.getHeight();
                int floatViewHeight = floatView.getHeight();
                behaviorHelper.applyScrollOffset(contentWrapper, tabBar, topView, floatView, headerHeight, floatViewHeight);
            }
        });

        floatView.setOnTabClickListener(index -> {
            // Passing false switches pages without the smooth-scroll animation.
            viewPager.setCurrentItem(index, false);
        });
    }

    @Override
    public void onShow() {
        // Starts a new recognition for the same image and search data, then observes the
        // ViewModel's load again and puts the result area back into loading.
        PicSearchRequester.requestRecognition(resultBean.getHeaderImagePath(), resultBean.getPicSearchBean());

        viewModel.loadResult(resultBean).observe(this, resultObserver);
        scrollWrapper.setVisibility(View.VISIBLE);
        multiView.showLoading();
    }

    public static void start(Activity activity,
                             String path,
                             PicSearchBean picSearchBean) {
        Intent intent = new Intent(activity, PhotoSearchResultActivity.class);
        // The ResultBean is built from the image path and carries the search data, so the whole
        // request travels as one Serializable extra.
        ResultBean resultBean = ResultBean.obtainSearch(path);
        resultBean.setPicSearchBean(picSearchBean);
        intent.putExtra(intentResultKey, resultBean);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_still);
    }

    /**
     * A code of 0 means success and the data's status picks the branch; statuses not listed are
     * ignored. Any other code logs the error code and message and shows the call's throwable on
     * the multi view.
     */
    Observer<CallResult<ResultPageState>> resultObserver = new Observer<CallResult<ResultPageState>>() {
        @Override
        public void onChanged(CallResult<ResultPageState> listCallResult) {
            // 请求结果一定要判断 code 是否为0，以判断请求是否成功
            if (listCallResult.getCode() == 0) {
                ResultPageState result = listCallResult.getData();
                KLog.info("PhotoSearchResultActivityLogstatus...." + listCallResult.getData().getStatus());
                // A partial step and the complete result take the same path; bindResultData builds
                // the pager only once, and each page refreshes its own list from the ViewModel.
                if ("end_complete_data".equals(result.getStatus())) {
                    bindResultData(result);
                } else if ("step_async_data".equals(result.getStatus())) {
                    bindResultData(result);
                } else if ("step_end_empty_data".equals(result.getStatus())) {
                    // An empty result shows the no-result view with the bottom bar and no pager.
                    bottomBar.setVisibility(View.VISIBLE);
                    multiView.showNoResult(false, "");
                    scrollWrapper.setVisibility(View.VISIBLE);
                    headerView.notifyMeasureComplete();
                    behaviorHelper.dispatchScroll(contentWrapper, tabBar, headerView.getHeight());
                }
            } else {
                // 错误逻辑
                KLog.error("PhotoSearchResultActivityLogerror....111 code:" +
                        listCallResult.getErrorCode() +
                        " msg:" +
                        listCallResult.getMessage());

                bottomBar.setVisibility(View.VISIBLE);

                Throwable throwable = listCallResult.getThrowable();
                headerView.notifyMeasureComplete();

                multiView.setViewErrorStatus(throwable);
                scrollWrapper.setVisibility(View.VISIBLE);
                behaviorHelper.dispatchScroll(contentWrapper, tabBar, headerView.getHeight());
            }
        }
    };

    /**
     * Builds one page per question: a result with 3 questions gives 3 pages and an offscreen limit
     * of 3, so each page stays alive once created.
     */
    private void bindResultData(ResultPageState resultPageState) {
        if (null != pagerAdapter) return;
        pagerAdapter = new FragmentCacheAdapter(getSupportFragmentManager(), resultPageState.getQuestionCount()) {
            @Override
            public Fragment createFragment(int position) {
                return ResultFragment.newInstance(position, resultBean);
            }

            @Override
            public void onFragmentCached(int position, Fragment fragment) {
                if (fragment instanceof ResultFragment) {
                    ((ResultFragment) fragment).setProtocol(PhotoSearchResultActivity.this);
                }
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(resultPageState.getQuestionCount());
        // The float view's question tabs are bound to the pager, and their clicks come back
        // through the listener set in initListeners.
        floatView.bindQuestions(resultPageState.getQuestions(), viewPager);
        bottomBar.setVisibility(View.VISIBLE);
        headerView.rotateByResult(resultPageState);
        headerView.notifyMeasureComplete();
    }

    @Override
    public void hideResultView() {
        // Called by the first page on its top item event; it removes the loading or error area,
        // and dispatchScroll then runs again with the header height.
        scrollWrapper.setVisibility(View.GONE);
        behaviorHelper.dispatchScroll(contentWrapper, tabBar, headerView.getHeight());
    }

}
