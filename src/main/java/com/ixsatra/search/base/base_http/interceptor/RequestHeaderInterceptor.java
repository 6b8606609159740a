/*
 * Adds signed identification headers to each outgoing OkHttp request. intercept copies the request
 * into a builder and hands it to setHeader. setHeader first strips earlier copies of these
 * headers, then creates a nonce and reads uid, device id, server time and app version. It hashes
 * the sign key together with a fixed string of timestamp, nonce and device id, and adds all seven
 * headers before the chain proceeds.
 */
package com.ixsatra.search.base.base_http.interceptor;

import android.content.Context;

import com.ixsatra.search.SearchSdk;
import com.ixsatra.search.base.base_http.util.DeviceIdUtils;
import com.ixsatra.search.base.base_http.util.Md5Utils;
import com.ixsatra.search.base.base_http.util.ServerTimeUtils;
import com.ixsatra.search.base.kLog.api.KLog;
import com.ixsatra.search.utils.AppUtils;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestHeaderInterceptor implements Interceptor {

    private static final String HEADER_USER_NAME = "X-Uid";
    private static final String HEADER_DEVICEID = "X-DeviceId";
    private static final String HEADER_TIMESTAMP = "X-Timestamp";
    private static final String HEADER_NONCE = "X-Nonce";
    private static final String HEADER_APP_VERSION = "X-AppVersion";
    private static final String HEADER_PLATFORM = "X-Platform";
    private static final String HEADER_SIGN = "X-Sign";

    /**
     * Used only for the device id and app version lookups in setHeader.
     */
    private Context context;

    public RequestHeaderInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();

        setHeader(builder, this.context);

        Request request = builder.build();
        return chain.proceed(request);
    }

    public static void setHeader(Request.Builder builder, Context context) {
        // addHeader appends rather than replaces, so without this step a builder that already
        // carries these headers would end up with two values for each.
        removeHeaders(builder);
        KLog.log("RequestHeaderInterceptor | setHeader() | context : " + context);
        // A fresh random UUID on every call makes each signature differ, even within the same
        // second.
        String uuid = UUID.randomUUID().toString();
        KLog.log("RequestHeaderInterceptor | setHeader() | nonce : " + uuid);
        String uid = SearchSdk.getInstance().getUid();
        KLog.log("RequestHeaderInterceptor | setHeader() | uid : " + uid);
        String deviceId = DeviceIdUtils.getDeviceId(context);
        KLog.log("RequestHeaderInterceptor | setHeader() | sn : " + deviceId);
        // Server time in milliseconds becomes whole seconds, e.g. 12345 becomes "12".
        String timestamp = String.valueOf(ServerTimeUtils.getCurrentServerTime() / 1000L);
        // The field order and spelling here are part of the hashed input, so any change alters
        // every sign.
        String headStr = "X-Timestamp=" + timestamp + "&X-Nonce=" + uuid + "&X-DeviceId=" + deviceId;
        KLog.log("RequestHeaderInterceptor | setHeader() | headerStr : " + headStr);
        String signKey = SignKeyProvider.getSignKey();
        String allStr = signKey + headStr;
        KLog.log("RequestHeaderInterceptor | setHeader() | allStr : ***" + headStr);
        // The key is prepended to headStr, hashed with MD5 and lower-cased; the log line above
        // writes a mask in place of the key.
        String sign = Md5Utils.md5(allStr).toLowerCase();
        KLog.log("RequestHeaderInterceptor | setHeader() | sign : " + sign);
        String appVer = AppUtils.getVersionName(context);
        KLog.log("RequestHeaderInterceptor | setHeader() | version : " + appVer);
        //将生成的签名写入头部
        builder.addHeader(HEADER_DEVICEID, deviceId);
        builder.addHeader(HEADER_TIMESTAMP, timestamp);
        builder.addHeader(HEADER_NONCE, uuid);
        builder.addHeader(HEADER_USER_NAME, uid);
        builder.addHeader(HEADER_APP_VERSION, appVer);
        builder.addHeader(HEADER_PLATFORM, "android");
        builder.addHeader(HEADER_SIGN, sign);

        KLog.log("RequestHeaderInterceptor | setHeader() | " + "talToken : " + deviceId + " | timestamp : " + timestamp + " uuid : " + uuid + "  sn : " + deviceId + "sign : " + sign + " version : " + appVer + " uid : " + uid);
    }

    public static void removeHeaders(Request.Builder builder) {
        builder.removeHeader(HEADER_DEVICEID);
        builder.removeHeader(HEADER_TIMESTAMP);
        builder.removeHeader(HEADER_NONCE);
        builder.removeHeader(HEADER_DEVICEID);
        builder.removeHeader(HEADER_APP_VERSION);
        builder.removeHeader(HEADER_PLATFORM);
        builder.removeHeader(HEADER_SIGN);
        builder.removeHeader(HEADER_USER_NAME);
    }


}
