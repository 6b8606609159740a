/*
 * Status panel for a search. It shows either a loading skeleton or a content area with an image, a
 * title and an action button for no-result, upload-failure, network and rate-limit screens. Each
 * show method sets the texts, the button and viewState, then hides the loading view. The button
 * reads viewState: states 2 and 3 retry through protocol.onShow when the network is up, and state
 * 1 calls protocol.onHide. setViewErrorStatus picks among the error screens from a throwable.
 */
package com.ixsatra.search.result.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixsatra.search.R;
import com.ixsatra.search.SearchSdk;
import com.ixsatra.search.base.base_http.exception.NetThrowable;
import com.ixsatra.search.base.kLog.api.KLog;
import com.ixsatra.search.base.toast.ToastUtil;
import com.ixsatra.search.result.ResultCallback;
import com.ixsatra.search.utils.NetworkUtils;
import com.ixsatra.search.view.PageLoadingView;

import retrofit2.HttpException;

public class SearchMultiView extends RelativeLayout {

    private ConstraintLayout contentLayout;

    /**
     * 当前状态
     */
    private int viewState = 0;

    private ImageView imageView;

    private TextView titleView;

    private TextView actionButton;

    private PageLoadingView loadingView;

    /**
     * 错误状态回调，用于重试等操作
     */
    private ResultCallback protocol;

    /**
     * Recomputed on each setViewErrorStatus: true only when the HTTP code is 401 or 403.
     */
    private boolean authFailed;

    public SearchMultiView(Context context) {
        this(context, null);
    }

    /**
     * Toasts the current title so the message can be read in full; an empty title shows nothing.
     */
    public void showCopyableError() {
        CharSequence text = titleView.getText();
        if (!TextUtils.isEmpty(text)) {
            ToastUtil.showLong(text.toString());
        }
    }

    /**
     * Unlike showNoResult, this does not make the panel visible; setViewErrorStatus does that
     * before calling it.
     */
    public void showUploadFailed() {
        titleView.setText("糟糕！图片上传失败了");
        actionButton.setVisibility(VISIBLE);
        actionButton.setText("点击重试");
        imageView.setImageResource(R.drawable.ic_empty_new);
        viewState = 2;
        hideLoading();
    }

    /**
     * 显示loading状态
     */
    public void showLoading() {
        // Loading and content are exclusive: the content area is hidden while the animation runs.
        setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startLineAnimation();
    }

    public void setProtocol(ResultCallback protocol) {
        this.protocol = protocol;
    }

    public void setViewErrorStatus(Throwable th) {
        // Both codes start at 0, so a throwable without them matches neither code branch.
        int errorCode = 0;
        int httpCode = 0;
        if (th instanceof NetThrowable) {
            errorCode = ((NetThrowable) th).getCode();
        }
        // The HTTP code is read from the cause, so a plain HttpException passed directly leaves
        // httpCode at 0.
        if (th.getCause() instanceof HttpException) {
            HttpException exception = (HttpException) th.getCause();
            httpCode = exception.code();
        }
        setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        // Order decides the screen: 429 first, then error code 188888 as no result, then offline
        // as a network error, else upload failure. For example, a 429 while offline still shows
        // the limit screen.
        if (httpCode == 429) {
            KLog.error("showLimitError ----code : " + errorCode + " httpCode : " + httpCode + " message : " + th.getMessage());
            showLimitError(th.getMessage());
        } else if (errorCode == 188888) {
            KLog.error("showUploadFailed ----code : " + errorCode + " httpCode : " + httpCode + " message : " + th.getMessage());
            showNoResult(false, "");
        } else if (!NetworkUtils.isNetworkConnected(SearchSdk.getInstance().getContext())) {
            KLog.error("showNetError ----code : " + errorCode + " httpCode : " + httpCode + " message : " + th.getMessage());
            showNetError();
        } else {
            KLog.error("showUploadFailed ----code : " + errorCode + " httpCode : " + httpCode + " message : " + th.getMessage());
            showUploadFailed();
        }
        authFailed = httpCode == 401 || httpCode == 403;
    }

    /**
     * 覆盖 setVisibility，不可见时隐藏loading
     *
     * @param visibility visibility
     */
    @Override
    public void setVisibility(int visibility) {
        // Any value other than VISIBLE hides the loading view first.
        if (visibility != View.VISIBLE) {
            hideLoading();
        }
        super.setVisibility(visibility);
    }

    public SearchMultiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.psdk_search_empty, this);

        titleView = findViewById(R.id.tv_title);
        imageView = findViewById(R.id.id_img);
        actionButton = findViewById(R.id.tv_status_btn);
        loadingView = findViewById(R.id.viewLoading);
        contentLayout = findViewById(R.id.rl_error_empty_parent);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button visibility also gates this: the limit screen sets state 3 but hides the
                // button.
                if (viewState == 2 || viewState == 3) {
                    if (!NetworkUtils.isNetworkConnected(SearchSdk.getInstance().getContext())) {
                        ToastUtil.showShort("网络不给力，请稍后重试");
                    } else if (protocol != null) {
                        protocol.onShow();
                    }
                } else if (viewState == 1 && protocol != null) {
                    protocol.onHide();
                }
            }
        });
    }

    public void showNetError() {
        titleView.setText("糟糕！网络开小差了");
        actionButton.setText("点击重试");
        actionButton.setVisibility(VISIBLE);
        imageView.setImageResource(R.drawable.ic_empty_new);
        viewState = 3;
        hideLoading();
    }

    public SearchMultiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * 设置骨架图是否展示
     */
    public void setLoadingStyle(int style) {
        // Takes a View visibility constant for the skeleton, such as View.VISIBLE.
        loadingView.setSkeletonVisibility(style);
    }

    public void showNoResult(boolean isAskTeacher, String text) {
        setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.ic_empty_new);
        titleView.setText("抱歉同学，没搜到这道题。\n 试试AI解题吧！");
        actionButton.setVisibility(GONE);
        // State 1 makes a button click call protocol.onHide.
        viewState = 1;
        hideLoading();
    }

    public void showLimitError(String message) {
        // A null or empty server message falls back to the default daily-limit text, and either
        // text is also shown as a long toast.
        if (message != null && !message.isEmpty()) {
            titleView.setText(message);
        } else {
            titleView.setText("今日搜索次数已用完，请明天再试");
        }
        ToastUtil.showLong(titleView.getText().toString());
        actionButton.setVisibility(GONE);
        imageView.setImageResource(R.drawable.ic_empty_new);
        viewState = 3;
        hideLoading();
    }

    public void hideLoading() {
        loadingView.setVisibility(GONE);
    }

}
