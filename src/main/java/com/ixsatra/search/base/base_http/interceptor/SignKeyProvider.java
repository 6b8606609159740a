package com.ixsatra.search.base.base_http.interceptor;

import com.ixsatra.search.SearchSdk;

public class SignKeyProvider {

    /**
     * The key is prepended to the header string before hashing, so client and server must hold the
     * same value.
     */
    public static String getSignKey() {
        // The debug flag is queried, but the same key is used either way.
        SearchSdk.getInstance().isDebug();
        return "SIGN_KEY_PLACEHOLDER";
    }

}
