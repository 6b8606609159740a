/*
 * Models a server reply envelope: a typed data payload plus error code, reason, message, server
 * time, trace id and optional meta data holding an origin message. isSuccess treats code 0 or 200
 * as success. getError_msg and getOriginMessage choose between the meta data text and error_msg.
 * getTraceId and getError_msg put fixed text in place of empty fields.
 */
package com.ixsatra.search.base.base_http.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class ResultEntity<T> implements Serializable {

    private String error_msg;
    private String error_reason;
    private int error_code;
    private long server_time;
    private String trace_id;

    public T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }


    /**
     * Holds only origin_message; it is non-static, so each instance belongs to an enclosing
     * ResultEntity.
     */
    class MetaData implements Serializable {
        public String origin_message;

    }

    private MetaData meta_data;

    public String getErrorMsg() {
        return error_msg;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setError_reason(String error_reason) {
        this.error_reason = error_reason;
    }

    public void setTrace_id(String trace_id) {
        this.trace_id = trace_id;
    }

    public boolean isSuccess() {
        // Any other code, including negative ones, counts as failure; e.g. 200 gives true and 201
        // gives false.
        return error_code == 0 || error_code == 200;
    }

    public String getError_msg() {
        // The meta data text replaces error_msg only when error_reason is exactly
        // TOOL_BFF_CHECK_WORD_ERR and origin_message is non-empty; the outer empty and "success"
        // tests cannot change that outcome.
        if (!TextUtils.isEmpty(error_reason) && !"success".equals(error_reason)) {
            if ("TOOL_BFF_CHECK_WORD_ERR".equals(error_reason)) {
                if (meta_data != null) {
                    if (!TextUtils.isEmpty(meta_data.origin_message)) {
                        return meta_data.origin_message;
                    }
                }
            }
        }

        // Falls back to fixed text, so this never returns null or empty; e.g. reason "success"
        // with error_msg null gives the fallback text.
        return TextUtils.isEmpty(error_msg) ? "数据错误" : error_msg;
    }

    public String getError_reason() {
        return error_reason;
    }

    public String getOriginMessage() {
        if (meta_data == null) {
            return error_msg;
        }
        // When meta_data exists, its origin_message is returned even if it is null, and error_msg
        // is not consulted.
        return meta_data.origin_message;
    }


    public long getServerTime() {
        return server_time;
    }

    public String getTraceId() {
        // A null or empty trace id reads as "-1".
        return TextUtils.isEmpty(trace_id) ? "-1" : trace_id;

    }


    @Override
    public String toString() {
        return "ResultEntity{" +
                "errmsg='" + error_msg + '\'' +
                ", error_reason='" + error_reason + '\'' +
                ", errcode=" + error_code +
                ", server_time=" + server_time +
                ", trace='" + trace_id + '\'' +
                ", data=" + data +
                '}';
    }


}
