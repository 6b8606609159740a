/*
 * Shows an AI answer for the current search result in a bottom sheet that cannot be hidden or
 * dragged, and renders it as HTML in a JavaScript-enabled WebView. The sheet takes the
 * ResultViewModel scoped to its activity, so the result it reads and the answer it stores are the
 * ones the result screen holds. loadResult runs from onViewCreated, after onCreateView has found
 * the views. A stored answer is rendered at once; otherwise the result's image URL is sent through
 * sendVisionChat while a rotating spinner shows. A returned answer is saved on the result and
 * passed to loadHtml, which fills an asset template and shows how long the request took.
 */
package com.ixsatra.search.result;

import android.app.Dialog;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ixsatra.search.R;
import com.ixsatra.search.base.base_http.exception.NetThrowable;
import com.ixsatra.search.base.base_http.jetpack.CallResult;
import com.ixsatra.search.base.base_http.observer.HttpResultObserver;
import com.ixsatra.search.base.kLog.api.KLog;
import com.ixsatra.search.base.toast.ToastUtil;
import com.ixsatra.search.result.logic.ResultPageState;
import com.ixsatra.search.result.logic.ResultViewModel;
import com.ixsatra.search.utils.TimeFormatUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.ResponseBody;

public class AISearchBottomSheet extends BottomSheetDialogFragment {

    protected ResultViewModel viewModel;

    private WebView webView;
    private View loadingView;
    private TextView thinkTimeView;
    /**
     * Set only just before the vision request is sent and stays 0 when a stored answer is shown,
     * so loadHtml writes the elapsed time only for a fresh request.
     */
    private long startTime;
    private long endTime;
    /**
     * Takes the spinner's place once loading ends, whether by answer, error or missing result.
     */
    private View dpView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touches outside the sheet leave it open; only the close icon wired in onCreateView
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ai_search_bottom_sheet, container, false);
        View icon = view.findViewById(R.id.iv_bottom_sheet_close);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        webView = view.findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();
        // Scripts in the page built from the vision.html template run only with JavaScript
        // enabled.
        webSettings.setJavaScriptEnabled(true);

        // 设置WebViewClient以便处理WebView的各种事件
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        // 滚动条显示在内容区域内并覆盖内容
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // 监听网页加载完成事件
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        loadingView = view.findViewById(R.id.iv_loading);
        thinkTimeView = view.findViewById(R.id.tv_think_time);
        dpView = view.findViewById(R.id.iv_dp);

        return view;
    }

    /**
     * Records the end time and, only when a request set startTime, shows the elapsed time; a start
     * at 10,000 ms and an end at 13,500 ms passes 3,500 ms to formatDuration. It then swaps the
     * spinner for dpView and puts the answer text in place of every occurrence of the placeholder
     * latexContent in the template.
     */
    private void loadHtml(String latex) {

        endTime = System.currentTimeMillis();
        if (startTime > 0) {
            thinkTimeView.setText("已深度思考 （耗时" + TimeFormatUtil.formatDuration(endTime - startTime) + "秒）");
        }

        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
        dpView.setVisibility(View.VISIBLE);
        String template = String.valueOf(readAsset("vision.html"));
        String html = template.replace("latexContent", latex);
        KLog.info(latex);
        KLog.info(template);
        KLog.info(html);
        // The asset base URL lets relative references in the template resolve to files under
        // assets.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // 不可隐藏
        View view = getView();
        // Posted so it runs once the view sits inside the sheet's CoordinatorLayout parent, whose
        // behavior is then made non-hideable so the sheet cannot be swiped away.
        view.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) view.getParent();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) (parent.getLayoutParams());
                BottomSheetBehavior behavior = (BottomSheetBehavior) params.getBehavior();
                behavior.setHideable(false);
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so this is the same ResultViewModel instance the result activity
        // and its pages use.
        viewModel = ViewModelProviders.of(getActivity()).get(ResultViewModel.class);
        // 不可拖拽
        View bottomSheet = getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setDraggable(false);//禁止拖动
        }


        loadResult();
    }

    /**
     * Starts in the loading look, with the spinner turning and the label saying deep thinking is
     * in progress, then takes one of three paths: stored answer, new request, or no result at all.
     */
    protected void loadResult() {

        loadingView.setVisibility(View.VISIBLE);
        dpView.setVisibility(View.GONE);
        startLoadingAnimation(loadingView);
        thinkTimeView.setText("深度思考中...");
        if (viewModel.getResult() != null) {
            if (!TextUtils.isEmpty(viewModel.getResult().getAiAnswer())) {
                // Each click in the activity opens a new sheet, so startTime is 0 here, loadHtml
                // skips the elapsed time and the label below reads as finished without a duration.
                loadHtml(viewModel.getResult().getAiAnswer());
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
                dpView.setVisibility(View.VISIBLE);
                thinkTimeView.setText("已深度思考");
                return;
            }

            startTime = System.currentTimeMillis();
            // The request is keyed by the result's image URL; handleError and handleResult both
            // end the loading look.
            viewModel.sendVisionChat(viewModel.getResult().getImageUrl(), new HttpResultObserver<ResponseBody>() {
                @Override
                protected void handleError(NetThrowable error) {

                    KLog.info("onHandleError" + error.getMessage());
                    ToastUtil.show(error.getMessage());

                    loadingView.clearAnimation();
                    loadingView.setVisibility(View.GONE);
                    dpView.setVisibility(View.VISIBLE);
                    thinkTimeView.setText("已深度思考");
                }

                @Override
                protected void handleResult(ResponseBody res) {
                    try {
                        // string() reads the whole response body into one string; any exception
                        // from reading or rendering lands in the catch below.
                        String latex = res.string();
                        // Saving the answer on the shared result lets a later sheet for the same
                        // result render it without a new request.
                        viewModel.getResult().setAiAnswer(latex);
                        loadHtml(latex);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Told and ended like a failed request.
                        onError(e);
                    }
                }
            });
        } else {
            // Without a result there is nothing to ask about, so only the spinner is swapped out.
            loadingView.setVisibility(View.GONE);
            dpView.setVisibility(View.VISIBLE);
        }
        viewModel.getResultLiveData().observe(this, new Observer<CallResult<ResultPageState>>() {
            @Override
            public void onChanged(CallResult<ResultPageState> listCallResult) {
                // 请求结果一定要判断 code 是否为0，以判断请求是否成功
                if (listCallResult.getCode() == 0) {

                    KLog.info("status...." + listCallResult.getData().getStatus());
                    if ("step_async_data".equals(listCallResult.getData().getStatus())) {
                    } else if ("end_complete_data".equals(listCallResult.getData().getStatus())) {
                    }
                }
            }
        });

    }

    /**
     * Needs the fragment to be attached, since assets come through getActivity(). readLine drops
     * line terminators, so lines are joined with none: a file with the lines "<p>" and "</p>"
     * yields "<p></p>". On an IOException it returns null instead of text.
     */
    private String readAsset(String fileName) {
        AssetManager assetManager = getActivity().getAssets();

        StringBuilder sb = new StringBuilder();
        try (InputStream inputStream = assetManager.open(fileName)) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return sb.toString();
    }

    /**
     * The rotation keeps running until clearAnimation is called on the same view, in loadHtml or
     * in the error and stored-answer paths.
     */
    private void startLoadingAnimation(View view) {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_animation);
        view.startAnimation(animation);
    }
}
