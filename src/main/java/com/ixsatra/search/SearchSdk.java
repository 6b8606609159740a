/*
 * Process-wide SDK setup held in a lazily built singleton. init stores the context, debug flag and
 * uid, then sets up toasts, the shared HTTP client and crash reporting, and the getters hand those
 * stored values to other code. The debug flag picks the test or release hosts, the environment
 * value and HTTP logging, while the search.host system property overrides both hosts. getContext
 * returns null until init has run.
 */
package com.ixsatra.search;

import android.content.Context;

import com.ixsatra.search.base.base_http.EnvType;
import com.ixsatra.search.base.base_http.HttpManager;
import com.ixsatra.search.base.base_http.interceptor.CommonInterceptor;
import com.ixsatra.search.base.base_http.interceptor.RequestHeaderInterceptor;
import com.ixsatra.search.base.base_http.tool.HttpConfig;
import com.ixsatra.search.base.base_http.util.DeviceIdUtils;
import com.ixsatra.search.base.kLog.api.KLog;
import com.ixsatra.search.base.toast.ToastUtil;
import com.ixsatra.search.utils.AppUtils;
import com.tencent.bugly.crashreport.CrashReport;

public class SearchSdk {

    /**
     * The holder class loads on the first getInstance call, so the instance is created lazily, and
     * JVM class initialisation keeps it to one per process without locking.
     */
    private static class SingletonHolder {
        private static final SearchSdk INSTANCE = new SearchSdk();
    }

    private boolean initialized = false;
    private boolean debug = false;
    private String uid = "";
    private Context context;

    public static SearchSdk getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 初始化SDK
     */
    public void init(Context context, Boolean isDebug, String uid) {
        // A repeat call with the same flag and uid returns early; changing either one reruns every
        // setup step with the new values and the new context.
        if (initialized && isDebug == this.debug && uid.equals(this.uid)) {
            KLog.warn("SearchSdk SearchSdk已经初始化过了" + " isDebug:" + isDebug + " uid:" + uid);
            return;
        }
        // Fields are set first because ToastUtil, initHttp and initCrashReport all read
        // this.context and debug.
        this.uid = uid;
        this.debug = isDebug;
        this.context = context;
        ToastUtil.init(context);
        initHttp();
        initCrashReport();
        // Set only after every step returns, so a step that throws leaves this false and the next
        // call repeats the whole setup.
        initialized = true;
        KLog.info("SearchSdk SearchSdk初始化成功" + " isDebug:" + debug + " uid:" + this.uid);
    }

    private void initCrashReport() {
        // The device id becomes the crash report user id, and the app's version name and version
        // code are recorded alongside it.
        String deviceId = DeviceIdUtils.getDeviceId(context);
        KLog.info("initCrashReport deviceId:" + deviceId);
        CrashReport.initCrashReport(this.context, "YOUR_BUGLY_APP_ID", debug);
        CrashReport.setAppVersion(this.context, AppUtils.getVersionName(this.context));
        CrashReport.setUserId(deviceId);
        CrashReport.putUserData(this.context, "versionCode", String.valueOf(AppUtils.getVersionCode(this.context)));
    }

    public Context getContext() {
        return this.context;
    }

    public String getUid() {
        return uid;
    }

    public boolean isDebug() {
        return debug;
    }

    private void initHttp() {
        // Debug selects EnvType.TEST and release selects EnvType.RELEASE; the same flag switches
        // HTTP logging on.
        EnvType type = debug ? EnvType.TEST : EnvType.RELEASE;
        HttpConfig.setAppContext(this.context);
        HttpManager.ApiConfig config = new HttpManager.ApiConfig();
        config.setBaseUrl(getBaseUrl()).setEnv(type.getValue());
        config.setTargetUrl(getAgentBaseUrl());
        config.setLogEnabled(debug);
        config.addInterceptor(new CommonInterceptor());
        config.addInterceptor(new RequestHeaderInterceptor(context));
        HttpManager.getInstance().configure(config);
    }

    /**
     * The search.host system property (e.g. http://127.0.0.1:8090) points both hosts at one
     * server, such as the stand-in in stubs/; without it the hosts below stay.
     */
    private String getBaseUrl() {
        String host = System.getProperty("search.host");
        if (host != null) {
            return host + "/";
        }
        if (debug) {
            return "https://ai-api-test.search.example";
        } else {
            return "https://ai-api.search.example/";
        }
    }

    private String getAgentBaseUrl() {
        String host = System.getProperty("search.host");
        if (host != null) {
            return host + "/agent/";
        }
        if (debug) {
            return "https://agent-api-test.search.example";
        } else {
            return "https://agent-api.search.example/";
        }
    }
}
