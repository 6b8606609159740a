/*
 * Wraps one ScrollAwareWebView loaded with the HTML template and sends "appHtmlLoadSuccess" to its
 * listener once the page has finished loading and the script side is ready. Script readiness comes
 * from a "jsLoadSuccess" event through JsBridge or, failing that, a 2-second timeout. Bridge
 * events are moved onto the main thread and passed on to the listener. render and onHide call page
 * functions through evaluateJavascript. trace collects a lifecycle string such as
 * "create-cache-finish-initjs-render".
 */
package com.ixsatra.search.web;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixsatra.search.SearchSdk;
import com.ixsatra.search.utils.AppUtils;
import com.ixsatra.search.utils.NetworkUtils;
import com.ixsatra.search.utils.WebViewUtils;

import java.util.UUID;

public class WebPage implements JsListener, WebHost {
    /**
     * JavascriptInterface methods are not called on the main thread, so onEvent posts its work
     * here.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Runnable initTimeout;
    private final String sessionId;
    private JsListener listener;
    private ScrollAwareWebView webView;
    private boolean jsReady = false;
    private boolean pageFinished = false;
    /**
     * Once set, loadFailed is never cleared; it makes isReady false and turns a soft release into
     * a destroy.
     */
    private boolean loadFailed = false;
    private StringBuffer trace = new StringBuffer();

    public WebPage(String tag) {
        this.sessionId = UUID.randomUUID().toString();
        this.trace.append("create-").append(tag);
        // The view is built on the application context, and its tag points back to this page.
        webView = new ScrollAwareWebView(SearchSdk.getInstance().getContext().getApplicationContext());
        webView.setTag(this);
        // This is a static WebView setting, so it applies to every WebView in the process, not
        // only this one.
        WebView.setWebContentsDebuggingEnabled(SearchSdk.getInstance().isDebug());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(true);
        settings.setTextZoom(100);
        // buildUserAgent's result begins with a space, so it is appended to the default user agent
        // as a separate token.
        settings.setUserAgentString(settings.getUserAgentString() + buildUserAgent(SearchSdk.getInstance().getContext(), ""));

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                trace.append("-finish");
                // The page may finish before the scripts report ready; notifyIfReady fires only
                // when both flags are set.
                pageFinished = true;
                notifyIfReady();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                trace.append("-error");
                loadFailed = true;
            }
        });

        // The bridge is registered before loadHtml, so the first page load already sees it.
        webView.addJavascriptInterface(new JsBridge(this), "JsBridge");
        loadHtml();

        // 超时后视为 js 已就绪
        initTimeout = () -> {
            trace.append("-initjs");
            if (!jsReady) {
                jsReady = true;
                notifyIfReady();
            }
        };
        // If no jsLoadSuccess has arrived 2000 ms later, the scripts are assumed ready; onEvent
        // removes this callback when the real event comes first.
        webView.postDelayed(initTimeout, 2000);
    }

    private void loadHtml() {
        String content = HtmlTemplate.getHtmlContent();
        // With an empty template nothing is loaded from here, so pageFinished stays false and
        // isReady stays false.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            webView.loadDataWithBaseURL(
                    null,
                    content,
                    "text/html",
                    "utf-8",
                    null
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyIfReady() {
        // This is called from page finish, the timeout, jsLoadSuccess and setListener, so it can
        // fire more than once. For example, giving a ready page a new listener sends
        // appHtmlLoadSuccess again at once.
        if (jsReady && pageFinished) {
            if (listener != null) {
                listener.onEvent(this, "appHtmlLoadSuccess", null);
            }
        }
    }

    @Override
    public void detach() {
        trace.append("-reset");
        // The page is removed from whatever ViewGroup holds it, so attachTo can add it to a new
        // parent.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
    }

    @Override
    public void onHide() {
        if (webView != null) {
            // Tells the page it is hidden by calling activityOnHide; the returned value is
            // ignored.
            webView.evaluateJavascript("javascript:activityOnHide()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    }
            );
        }
    }

    /**
     * 构建 ua
     *
     * @return ua
     */
    public String buildUserAgent(Context ctx, String channel) {
        // For example, this builds " QzSearch/<versionName>(<versionCode>) OSType/1(<brand>
        // <model>;<release>) NetType/<type> Channel/<channel>", using the app name when channel is
        // empty.
        try {
            final String appName = "QzSearch";
            final String separator = " ";
            String appVersion;
            String appVersionCode;
            String channelName = channel;
            String os = "OSType/1";
            String network = "NetType/";
            String brand = Build.BRAND;
            String model = Build.MODEL;
            String channelCode = "Channel/";
            if (TextUtils.isEmpty(channelName)) {
                channelName = appName;
            }
            appVersionCode = "" + AppUtils.getVersionCode(ctx);
            appVersion = AppUtils.getVersionName(ctx);
            os = os + "(" + brand + " " + model + ";" + Build.VERSION.RELEASE + ")";
            channelCode += AppUtils.getChannel(ctx);
            network += NetworkUtils.getNetworkTypeName(ctx);
            StringBuilder builder = new StringBuilder();
            builder.append(separator).append(channelName).append("/")
                    .append(appVersion).append("(").append(appVersionCode).append(")").append(separator)
                    .append(os).append(separator)
                    .append(network).append(separator)
                    .append(channelCode);
            return builder.toString();

        } catch (Exception e) {
            e.printStackTrace();
            // If any lookup throws, a fixed user-agent suffix is returned instead.
            return " QzSearch/1.0.0(1)  OSType/1(MI MIX 2;8.0) NetType/4G";
        }
    }

    @Override
    public void setListener(JsListener callback) {
        this.listener = callback;
        notifyIfReady();
    }

    @Override
    public void onEvent(WebHost sender, String action, Object data) {
        // trace is appended on the caller's thread; readiness and forwarding run later on the main
        // thread.
        trace.append("-").append(action);
        uiHandler.post(() -> {
            // Only the first jsLoadSuccess counts; it cancels the timeout so readiness is not
            // reported twice by that path.
            if ("jsLoadSuccess".equals(action)) {
                if (!jsReady) {
                    if (webView != null) {
                        webView.removeCallbacks(initTimeout);
                    }
                    jsReady = true;
                    notifyIfReady();
                }
            }
            // Every action, including jsLoadSuccess, is passed on. The listener is read when the
            // post runs, so events that arrive after release, when it is null, are dropped.
            if (listener != null) {
                listener.onEvent(this, action, data);
            }
        });
    }

    @Override
    public boolean isReady() {
        return (webView != null && !loadFailed && pageFinished && jsReady);
    }

    @Override
    public void release(boolean hard) {
        // A soft release becomes a destroy when loading failed; e.g. release(false) after an error
        // still sets webView to null.
        boolean destroyEnabled = hard || loadFailed;
        WebViewUtils.releaseWebView(webView, destroyEnabled);
        trace.append("-release=").append(hard);
        // The release marker is appended and then the whole trace is replaced with an empty
        // buffer.
        trace = new StringBuffer();
        listener = null;
        if (destroyEnabled) {
            // After a destroy, render, onHide and isReady see a null view and do nothing or report
            // false.
            webView = null;
        }
    }

    @Override
    public void render(String json, RenderCallback callback) {
        trace.append("-render");
        if (webView != null) {
            // json is inserted as the JavaScript argument exactly as given, so it must be a valid
            // expression, e.g. {"q":"a"} gives renderSubject({"q":"a"}).
            webView.evaluateJavascript("javascript:renderSubject(" + json + ")",
                    result -> {
                        trace.append("-renderback");
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
            );
        }
    }

    @Override
    public void attachTo(ViewGroup.LayoutParams params, ViewGroup parent) {
        webView.setLayoutParams(params);
        parent.addView(webView);
    }
}
