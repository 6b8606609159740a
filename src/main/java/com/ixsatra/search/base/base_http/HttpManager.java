/*
 * Holds one process-wide OkHttp client and Retrofit instance built from an ApiConfig. configure
 * copies the config into fields and calls setupRetrofit. setupRetrofit builds the client with the
 * caller's interceptors plus an optional logger, then wraps it in a BaseUrlCallFactory. That
 * wrapper lets requests carrying the BaseUrlName header be redirected from originUrl to targetUrl.
 * The static create method hands out service proxies from that Retrofit.
 */
package com.ixsatra.search.base.base_http;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import com.ixsatra.search.base.base_http.convert.JsonConverterFactory;

import com.ixsatra.search.base.kLog.api.KLog;

public class HttpManager {
    /**
     * Package-private so BaseUrlCallFactory can read both URLs when rewriting; originUrl is also
     * the Retrofit base URL.
     */
    String originUrl;
    String targetUrl;
    private Retrofit retrofit;
    private Retrofit.Builder retrofitBuilder;
    private Converter.Factory converterFactory;
    private CallAdapter.Factory callAdapterFactory;
    private List<Interceptor> interceptors;
    private int envValue;
    private OkHttpClient okHttpClient;
    private OkHttpClient.Builder clientBuilder;
    /**
     * Accumulates across configure calls: putAll adds entries but never clears earlier ones.
     */
    private HashMap<String, String> headers = new HashMap<>();
    //日志打印的开关
    private boolean logEnabled = true;



    public static HttpManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 日志拦截器
     */
    private HttpLoggingInterceptor createLogInterceptor() {
        // Every message's length is logged, but the full text only when logging is on and it is
        // under 20000 characters, which keeps large bodies out of the log.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(
                (message) -> {
                    KLog.debug("http:" + message.length());
                    if (logEnabled && message.length() < 20000)
                        KLog.debug("initLogInterceptor *** http:" + message);
                }).setLevel(HttpLoggingInterceptor.Level.BODY);
        return logging;
    }

    private static class SingletonHolder {
        private static final HttpManager INSTANCE = new HttpManager();
    }

    private HttpManager() {
    }

    private void setupRetrofit() {
        KLog.info("...");
        clientBuilder = new OkHttpClient().newBuilder()
                .readTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);
        // Caller interceptors are added first, so the log interceptor added after them sees
        // requests they have already changed.
        clientBuilder.interceptors().addAll(interceptors);
        if (logEnabled)
            clientBuilder.addInterceptor(createLogInterceptor());
        // Must run before baseUrl(originUrl) below, because Retrofit rejects a null or malformed
        // base URL.
        applyFallbackUrl();
        okHttpClient = clientBuilder.build();
        retrofitBuilder = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(originUrl)
                .callFactory(new BaseUrlCallFactory(this, okHttpClient))
                .addCallAdapterFactory(callAdapterFactory == null ? RxJava2CallAdapterFactory.create() : callAdapterFactory)
                .addConverterFactory(converterFactory == null ? JsonConverterFactory.createDefault() : converterFactory);
        retrofit = retrofitBuilder.build();
    }

    public void configure(ApiConfig apiConfig) {
        originUrl = apiConfig.baseUrl;
        targetUrl = apiConfig.targetUrl;
        interceptors = apiConfig.interceptors;
        envValue = apiConfig.env;
        converterFactory = apiConfig.converterFactory;
        callAdapterFactory = apiConfig.callAdapterFactory;
        logEnabled = apiConfig.logEnabled;
        if (apiConfig.headers != null && !apiConfig.headers.isEmpty())
            headers.putAll(apiConfig.headers);
        // Each configure call rebuilds the client and Retrofit, so service proxies created earlier
        // keep using the previous instance.
        setupRetrofit();
    }

    private void applyFallbackUrl() {
        // Only when no base URL was given does the first header value become the base URL; with
        // several headers, HashMap iteration order decides which one.
        if (TextUtils.isEmpty(originUrl) && headers != null && !headers.isEmpty()) {
            originUrl = headers.values().iterator().next();
        }
    }

    /**
     * Inner rather than static, so each instance belongs to an HttpManager, which is why
     * BaseUrlCallFactory calls httpManager.super.
     */
    public abstract class UrlRewritingCallFactory implements Call.Factory {

        private final Call.Factory delegate;

        public UrlRewritingCallFactory(
                Call.Factory delegate) {
            this.delegate = delegate;
        }

        @Override
        public Call newCall(Request request) {
            // Rewrite the URL only if it carry 'BaseUrlName' custom header
            String originalHeaderValue = request.header("BaseUrlName");
            // Requests without the header, and those for which rewriteUrl returns null, reach the
            // delegate untouched; only the null case is logged.
            if (originalHeaderValue != null) {
                final HttpUrl newUrl = rewriteUrl(originalHeaderValue, request);
                if (newUrl != null)//合法性验证
                {
                    request = request.newBuilder().url(newUrl).build();
                    return delegate.newCall(request);
                }
                KLog.info("getNewUrl() return null when baseUrlName==" + originalHeaderValue);
            }
            return delegate.newCall(request);
        }

        protected abstract HttpUrl rewriteUrl(String headerValue, Request request);

    }

    public static class ApiConfig {
        private int env;
        private String baseUrl;
        private String targetUrl;
        private List<String> names = new ArrayList<>();
        private HashMap<String, String> headers;
        private List<Interceptor> interceptors = new ArrayList<>();
        private Converter.Factory converterFactory;
        private CallAdapter.Factory callAdapterFactory;
        //日志打印的开关
        private boolean logEnabled = true;

        public ApiConfig setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
            return this;
        }

        public ApiConfig setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * 设置当前的环境
         */
        public ApiConfig setEnv(int envValue) {
            this.env = envValue;
            return this;
        }

        public ApiConfig setLogEnabled(boolean enable) {
            this.logEnabled = enable;
            return this;
        }

        public ApiConfig addInterceptor(Interceptor interceptor) {
            this.interceptors.add(interceptor);
            return this;
        }
    }

    /**
     * Uses the shared instance's current Retrofit, so it throws a NullPointerException if
     * configure has never run.
     */
    public static <T> T create(Class<T> service) {
        return getInstance().retrofit.create(service);
    }

}
