/*
 * Redirects requests whose BaseUrlName header is AGENT by replacing the configured origin URL text
 * with the target URL inside the request URL.
 */
package com.ixsatra.search.base.base_http;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;

class BaseUrlCallFactory extends HttpManager.UrlRewritingCallFactory {
    final HttpManager httpManager;
    BaseUrlCallFactory(HttpManager httpManager, Call.Factory delegate) {
        httpManager.super(delegate);
        this.httpManager = httpManager;
    }

    @Override
    protected HttpUrl rewriteUrl(String headerValue, Request request) {
        // Any other header value returns null, so the parent sends the request unchanged.
        if (headerValue.equals("AGENT")) {
            String url = request.url().toString();
            url = url.replace(httpManager.originUrl, httpManager.targetUrl);
            return HttpUrl.get(url);
        }
        return null;
    }
}
