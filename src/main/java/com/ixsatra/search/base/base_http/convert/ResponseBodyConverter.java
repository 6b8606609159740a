/*
 * Turns a raw HTTP response into a typed result by parsing it twice. The first pass reads it as a
 * ResultEntity envelope to check error codes and record server time; the second reads it into the
 * target type. Code 29999 posts an activity launch to the main thread and throws. Any other
 * unsuccessful envelope throws an ApiException carrying the trace id and endpoint path.
 */
package com.ixsatra.search.base.base_http.convert;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.ixsatra.search.base.base_http.entity.ResultEntity;
import com.ixsatra.search.base.base_http.exception.ApiException;
import com.ixsatra.search.base.base_http.tool.HttpConfig;
import com.ixsatra.search.base.base_http.util.ServerTimeUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Converter;

public class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final Gson gson;
    private final TypeAdapter<T> adapter;
    private final String urlPath;
    ResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, String urlPath) {
        this.gson = gson;
        this.adapter = adapter;
        this.urlPath = urlPath;
    }
    /**
     * Built from the app context's main looper, so HttpConfig must already hold a context when any
     * converter is created.
     */
    private final Handler mainHandler = new Handler(HttpConfig.getAppContext().getMainLooper());
    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() reads the whole body into memory; this is the only read, and both parses below
        // work from this copy.
        String json = value.string();
        ResultEntity result = gson.fromJson(json, ResultEntity.class);
        if (result == null){
            value.close();
            // An empty body makes fromJson return null, which ends here as a code -1 error.
            throw new ApiException("数据错误", -1);
        }

        try {
            if (result.getError_code() == 29999 && HttpConfig.getAppContext() != null) {// 登录过期
                value.close();
                // The logout activity launch is posted to the main looper. If starting it fails, a
                // login activity is tried next, and a second failure is only printed.
                mainHandler.post(() -> {
                    try {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("demo://app.example/logout"));
                        HttpConfig.getAppContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse("demo://app.example/login"));
                            HttpConfig.getAppContext().startActivity(intent);
                        }catch (Exception e2){
                            e2.printStackTrace();
                        }
                     }
                });
                throw new ApiException("登录过期", 29999);
            }
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Server time is recorded for every parsed envelope but a login expiry, failed ones included.
        ServerTimeUtils.setServerTime(result.getServerTime());
        if (!result.isSuccess()) {
            value.close();
            String cont = String.format("traceId=%s,urlPath=%s", result.getTraceId(), urlPath);
            throw new ApiException(result.getError_msg(), result.getError_code(), cont, result.getError_reason(), result.getOriginMessage());
        }
        MediaType mediaType = value.contentType();
        // Falls back to UTF-8 when the response has no content type or its content type has no
        // charset parameter.
        Charset charset = mediaType != null ? mediaType.charset(UTF8) : UTF8;
        InputStream inputStream = new ByteArrayInputStream(json.getBytes(charset));
        Reader reader = new InputStreamReader(inputStream, charset);
        JsonReader jsonReader = gson.newJsonReader(reader);
        try {
            return adapter.read(jsonReader);
        } catch (JsonParseException e) {
            String cont = String.format("traceId=%s,urlPath=%s", result.getTraceId(), urlPath);
            throw new ApiException("数据解析异常", 1001, cont, "JsonParseException", e.getMessage());
        }
        finally {
            value.close();
        }
    }
}
