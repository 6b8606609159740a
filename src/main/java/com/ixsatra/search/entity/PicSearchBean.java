/*
 * Serializable description of one image search request: the file, the overall rotation, whether
 * compression is allowed, a source code, a session id, the image size, a request code and a
 * timestamp. The timestamp comes from ServerTimeUtils when the bean is constructed. It has no
 * setter, so it always records the creation time; filePath likewise can only come from the
 * constructor.
 */
package com.ixsatra.search.entity;

import com.ixsatra.search.base.base_http.util.ServerTimeUtils;

import java.io.Serializable;

/**
 * desc  : 搜索基础信息
 */
public class PicSearchBean implements Serializable {
    private String filePath;//文件path
    private int rotateAngle;//整体图片的旋转角度
    private boolean ableCompress;//是否压缩图片
    private int picSource;
    private String sessionId;
    private int width;
    private int height;
    /**
     * Set once in each constructor and read through getTime only.
     */
    private long time;
    /**
     * Stays 0 until setRequestCode is called.
     */
    private int requestCode;

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    //服务器时间
    public PicSearchBean(int rotateAngle, boolean ableCompress){
        // Leaves filePath null, and no setter exists, so a bean built this way never carries a
        // path.
        this.rotateAngle = rotateAngle;
        this.ableCompress = ableCompress;
        time = ServerTimeUtils.getCurrentServerTime();
    }

    public PicSearchBean(String filePath, int rotateAngle, boolean ableCompress) {
        this.filePath = filePath;
        this.rotateAngle = rotateAngle;
        this.ableCompress = ableCompress;
        time = ServerTimeUtils.getCurrentServerTime();
    }

    public long getTime() {
        return time;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getPicSource() {
        return picSource;
    }

    /**
     * 设置图片来源
     */
    public void setPicSource(boolean isPhoto) {
        // Stores 1 for a photo and 2 otherwise; a value of 0 means setPicSource was never called.
        picSource = isPhoto ? 1 : 2;
    }

    /**
     * Stores the values as given, with no check for zero or negative sizes.
     */
    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isAbleCompress() {
        return ableCompress;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    @Override
    public String toString() {
        return "PicSearchBean{" +
                "filePath='" + filePath + '\'' +
                ", rotateAngle=" + rotateAngle +
                ", ableCompress=" + ableCompress +
                ", picSource=" + picSource +
                ", sessionId='" + sessionId + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", time=" + time +
                ", requestCode=" + requestCode +
                '}';
    }
}
