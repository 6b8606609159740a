/*
 * Throwable that keeps a code, message, error reason and origin message in its own mutable fields,
 * so a caller can create it with a code and text, or wrap a cause and fill the fields later
 * through the setters.
 */
package com.ixsatra.search.base.base_http.exception;

public class NetThrowable extends Throwable {
    private int code;
    private String message;
    private String errorReason;
    private String originMessage;

    public int getCode() {
        return code;
    }

    public String getErrorReason() {
        return errorReason;
    }

    /**
     * Returns only the own field and ignores the superclass message, so an instance built from a
     * cause alone reports null until setMessage is called.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public String getOriginMessage() {
        return originMessage;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOriginMessage(String originMessage) {
        this.originMessage = originMessage;
    }

    public NetThrowable(Throwable cause) {
        super(cause);
    }

    public NetThrowable(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public NetThrowable(int code, String reason, String message) {
        this.code = code;
        this.message = message;
        this.errorReason = reason;
    }
}
