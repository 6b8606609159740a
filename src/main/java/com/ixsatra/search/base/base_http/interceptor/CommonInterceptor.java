/*
 * An OkHttp interceptor that rebuilds each outgoing request with three extra headers, reading the
 * SDK singleton's context and debug flag on every call, then passes the copy on down the chain.
 */
package com.ixsatra.search.base.base_http.interceptor;

import android.content.Context;

import com.ixsatra.search.SearchSdk;
import com.ixsatra.search.base.base_http.EnvType;
import com.ixsatra.search.utils.AppUtils;
import com.ixsatra.search.utils.NetworkUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the headers common to every request that the signature does not cover: environment,
 * channel and network type.
 */
public class CommonInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        SearchSdk sdk = SearchSdk.getInstance();
        Context context = sdk.getContext();
        // A debug SDK tags requests as the test environment, and any other as release; the header
        // carries the string form of the enum's value.
        EnvType env = sdk.isDebug() ? EnvType.TEST : EnvType.RELEASE;
        // header() replaces any value already set under the same name instead of adding a second
        // one.
        Request request = chain.request().newBuilder()
                .header("X-Env", String.valueOf(env.getValue()))
                .header("X-Channel", AppUtils.getChannel(context))
                .header("X-NetType", NetworkUtils.getNetworkTypeName(context))
                .build();
        return chain.proceed(request);
    }
}
