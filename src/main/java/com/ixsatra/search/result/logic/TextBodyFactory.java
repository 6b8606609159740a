/*
 * Builds text/plain request bodies, used for the plain-text multipart fields of the photo upload.
 */
package com.ixsatra.search.result.logic;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class TextBodyFactory {
    private static String[] fragments = new String[]{"o", "ri", "gin_p", "ic_"};

    public static RequestBody createTextBody(String text) {
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }
}
