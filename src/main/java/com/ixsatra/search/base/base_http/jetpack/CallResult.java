/*
 * Wraps the outcome of a call: success stores data with code 0, error stores a throwable with code
 * 1, and getErrorCode pulls a code out of a NetThrowable.
 */
package com.ixsatra.search.base.base_http.jetpack;

import com.ixsatra.search.base.base_http.exception.NetThrowable;

public class CallResult<T> {
    private int code;
    private String message;
    private Throwable throwable;
    private T data;

    public static <D> CallResult<D> success(D data) {
        CallResult<D> result = new CallResult<>();
        // Code 0 marks success and 1 marks error; getErrorCode is separate and reads its value
        // from the throwable.
        result.setCode(0);
        result.setData(data);
        return result;
    }

    public static <D> CallResult<D> error(Throwable throwable) {
        CallResult<D> result = new CallResult<>();
        result.setCode(1);
        result.setThrowable(throwable);
        return result;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public int getErrorCode() {
        // A null or non-NetThrowable throwable, which includes every success result, gives -1;
        // e.g. error(new NetThrowable(404, "x")) gives 404.
        if (getThrowable() instanceof NetThrowable) {
            return ((NetThrowable) getThrowable()).getCode();
        } else {
            return -1;
        }
    }
}
