/*
 * Serializable context for one search result: which cut image and rotation apply, where the
 * request came from, the local and remote header image paths and the originating PicSearchBean.
 * obtainSearch builds one from a photo path; the plain constructor leaves from and both paths
 * null.
 */
package com.ixsatra.search.entity;

import java.io.Serializable;

public class ResultBean implements Serializable {
    private String recordId;
    //切图索引
    private int cutIndex = 0;
    //跟随图片的旋转
    private int fullRotate = 0;
    //来源
    private String from;
    private PicSearchBean picSearchBean;
    private String headerImagePathOnNet;
    //拍照
    private String headerImagePath;


    public ResultBean() {
    }

    public PicSearchBean getPicSearchBean() {
        return picSearchBean;
    }

    public void setPicSearchBean(PicSearchBean picSearchBean) {
        this.picSearchBean = picSearchBean;
    }

    public static ResultBean obtainSearch(String headerImagePath) {
        ResultBean bean = new ResultBean();
        bean.headerImagePath = headerImagePath;
        // The only place where from is set, so a bean made with the plain constructor returns null
        // from getFrom.
        bean.from = "from_take_photo";
        return bean;
    }

    public void setCutIndex(int index) {
        this.cutIndex = index;
    }

    public void setFullRotate(int fullRotate) {
        this.fullRotate = fullRotate;
    }

    public int getCutIndex() {
        return cutIndex;
    }

    public int getFullRotate() {
        return fullRotate;
    }

    public String getFrom() {
        return from;
    }

    public void setHeaderImagePathOnNet(String path) {
        this.headerImagePathOnNet = path;
    }

    public String getHeaderImagePath() {
        return headerImagePath;
    }


    public String getHeaderImagePathOnNet() {
        return headerImagePathOnNet;
    }

    //添加角度
    public void addAngleForHeaderImagePathOnNet(int angle) {
        // Call this after setHeaderImagePathOnNet, because a null path is concatenated as the text
        // "null". Each call appends another query string, so call it once per path.
        headerImagePathOnNet = headerImagePathOnNet + "?x-oss-process=image/rotate," + angle;
    }
}
