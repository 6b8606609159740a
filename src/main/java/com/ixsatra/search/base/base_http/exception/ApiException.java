/*
 * Unchecked exception that carries an error code, a log message, an error reason and an origin
 * message alongside the usual message and cause; each constructor fills a different subset and
 * leaves the rest at their defaults.
 */
package com.ixsatra.search.base.base_http.exception;

import android.text.TextUtils;

public class ApiException extends RuntimeException {
    /**
     * Stays 0 for the constructors that take no code.
     */
    private int code;
    private String logMsg;
    private String errorReason;
    private String originMessage;

    public ApiException(String msg, int code) {
        super(msg);
        this.code = code;

    }

    public int getCode() {
        return code;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public String getLogMsg() {
        // Returns an empty string instead of null when no log message was given.
        return TextUtils.isEmpty(logMsg) ? "" : logMsg;
    }

    public String getOriginMessage() {
        return originMessage;
    }

    /**
     * Only the cause is recorded; code, reason and origin message stay unset.
     */
    public ApiException(Throwable throwable) {
        super(throwable);
    }

    public ApiException(String message, Throwable throwable) {
        super(message, throwable);
    }


    public ApiException(String msg, String errorReason) {
        super(msg);
        this.errorReason = errorReason;
    }

    public ApiException(String msg, int code, String logMsg, String errorReason, String originMessage) {
        super(msg);
        this.code = code;
        this.logMsg = logMsg;
        this.errorReason = errorReason;
        this.originMessage = originMessage;
    }

    public ApiException(String msg, int code, String logMsg) {
        super(msg);
        this.code = code;
        this.logMsg = logMsg;
    }

    public ApiException(String msg, int code, Throwable throwable) {
        super(msg, throwable);
        this.code = code;
    }


}
