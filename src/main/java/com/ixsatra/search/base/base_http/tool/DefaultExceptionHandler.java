/*
 * Maps any failure from a request to a NetThrowable with a numeric code and a user-facing message.
 * The checks run in a fixed order: connectivity first, then a Retrofit HttpException (parsed from
 * its error body, or else judged by status code), then a chain of instanceof tests on the
 * exception type. Anything unmatched gets code -1 and is passed to the onUnknownError hook, which
 * subclasses can override. The order matters because several of the tested types are subclasses of
 * others.
 */
package com.ixsatra.search.base.base_http.tool;

import android.net.ParseException;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;
import com.ixsatra.search.base.base_http.entity.ResultEntity;
import com.ixsatra.search.base.base_http.exception.ApiException;
import com.ixsatra.search.base.base_http.exception.NetThrowable;
import com.ixsatra.search.base.base_http.util.GsonUtils;
import com.ixsatra.search.base.base_http.util.NetworkUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

import retrofit2.HttpException;

public class DefaultExceptionHandler implements ExceptionHandler {

    protected static AtomicBoolean errorReported = new AtomicBoolean();

    @Override
    public NetThrowable convert(Throwable error) {
        NetThrowable throwable = new NetThrowable(error);
        // This check runs before the type is looked at, so while the device is offline every
        // error, including HTTP and parse errors, becomes code 9999 with the same message.
        if (!NetworkUtils.isNetworkAvailable(HttpConfig.getAppContext())) {
            throwable.setCode(9999);
            throwable.setMessage("网络不给力，请稍后重试");
        } else if (error instanceof HttpException) {
            HttpException exception = (HttpException) error;
            try {
                // The error body is read as a string and parsed into ResultEntity. When it parses,
                // the server's own code, message, reason and original message replace the HTTP
                // status.
                String response = exception.response().errorBody().string();
                ResultEntity resultEntity = GsonUtils.fromJson(response, ResultEntity.class);
                if (resultEntity != null) {
                    throwable.setErrorReason(resultEntity.getError_reason());
                    throwable.setMessage(resultEntity.getError_msg());
                    throwable.setOriginMessage(resultEntity.getOriginMessage());
                    throwable.setCode(resultEntity.getError_code());
                } else {
                    int statusCode = exception.code();
                    throwable.setCode(statusCode);
                    // Status codes 5xx and 429 count as server-side. For example, 503 gives
                    // "服务器开小差了,请稍后重试(503)", and 404 gives the network message ending in "(404)".
                    if (statusCode >= 500 || statusCode == 429) {
                        throwable.setMessage("服务器开小差了,请稍后重试(" + statusCode + ")");
                    } else {
                        // 非服务端异常
                        throwable.setMessage("网络不给力，请稍后重试(" + statusCode + ")");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // The body can't be read: told by the status code alone, as above.
                int statusCode = exception.code();
                throwable.setCode(statusCode);
                throwable.setMessage((statusCode >= 500 || statusCode == 429 ? "服务器开小差了,请稍后重试("
                        : "网络不给力，请稍后重试(") + statusCode + ")");
            }
        } else if (error instanceof JsonParseException
                || error instanceof JSONException
                || error instanceof MalformedJsonException
                || error instanceof ParseException) {
            throwable.setCode(1001);
            throwable.setMessage("");
        } else if (error instanceof ConnectException) {
            throwable.setCode(1002);
            throwable.setMessage("");
        } else if (error instanceof SSLException) {
            throwable.setCode(1005);
            throwable.setMessage("");
        } else if (error instanceof ConnectTimeoutException) {
            throwable.setCode(1006);
            throwable.setMessage("请求超时,请稍后重试");
        } else if (error instanceof SocketTimeoutException
                || error instanceof SocketException) {
            throwable.setCode(1006);
            throwable.setMessage("请求超时,请稍后重试");
        } else if (error instanceof UnknownHostException) {
            throwable.setCode(1008);
            throwable.setMessage("");
        } else if (error instanceof ApiException) {
            ApiException ex = (ApiException) error;
            throwable.setCode(ex.getCode());
            throwable.setMessage(error.getMessage());
            throwable.setErrorReason(ex.getErrorReason());
            throwable.setOriginMessage(ex.getOriginMessage());
        } else {
            // Fallback: the raw exception message is kept and the code is set to -1.
            throwable.setMessage(error.getMessage());
            throwable.setCode(-1);
            onUnknownError(error);
        }

        return throwable;
    }

    /**
     * Called only for errors that match none of the branches in convert. It does nothing here and
     * exists for subclasses to override.
     */
    protected void onUnknownError(Throwable error) {
    }

}
