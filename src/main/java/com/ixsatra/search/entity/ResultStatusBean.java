/*
 * Mutable status of a search request: a success flag, the network error, an ask-teacher flag with
 * its content, and a result callback held through a SoftReference.
 */
package com.ixsatra.search.entity;

import com.ixsatra.search.result.ResultCallback;

import java.io.Serializable;
import java.lang.ref.SoftReference;

public class ResultStatusBean implements Serializable {
    private Throwable netThrowable;
    private boolean isAskTeacher;
    private String askContent;
    private boolean isRequestSuccess;
    /**
     * Because the reference is soft, the callback may be cleared under memory pressure while this
     * bean still exists.
     */
    SoftReference<ResultCallback> resultProtocol;

    public String getAskContent() {
        return askContent;
    }

    public Throwable getNetThrowable() {
        return netThrowable;
    }

    public ResultCallback getResultProtocol() {
        // Returns null both when no callback was ever set and when the soft reference has been
        // cleared.
        return resultProtocol != null ? resultProtocol.get() : null;
    }

    public boolean isAskTeacher() {
        return isAskTeacher;
    }

    public boolean isRequestSuccess() {
        return isRequestSuccess;
    }

    public void setAskContent(String content) {
        this.askContent = content;
    }

    public void setAskTeacher(boolean askTeacher) {
        isAskTeacher = askTeacher;
    }

    public void setNetThrowable(Throwable throwable) {
        this.netThrowable = throwable;
    }

    public void setRequestSuccess(boolean success) {
        isRequestSuccess = success;
    }

    //软引用
    public void setResultProtocol(ResultCallback resultCallback) {
        // A null callback still creates a reference, and its get returns null.
        this.resultProtocol = new SoftReference<>(resultCallback);
    }
}
