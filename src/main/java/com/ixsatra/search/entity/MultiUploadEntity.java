/*
 * Serializable batch of images to upload under one func value, each item carrying its size,
 * rotation angle, local path, target path, file name and a remote URL field. The static factories
 * build either the batch, from a list or from a single item, or single items whose angle is 0
 * unless one is passed in.
 */
package com.ixsatra.search.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * desc  : 实体类
 */
public class MultiUploadEntity implements Serializable {
    //上传的集合
    public List<UploadEntity> uploadList;
    public String func;

    public static MultiUploadEntity createMulti(String func, List<UploadEntity> uploadList) {
        MultiUploadEntity entity = new MultiUploadEntity();
        // The caller's list is stored by reference, so later changes to it show in this entity.
        entity.uploadList = uploadList;
        entity.func = func;
        return entity;
    }

    public static MultiUploadEntity createMulti(String func, UploadEntity uploadEntity) {
        MultiUploadEntity entity = new MultiUploadEntity();
        // Wraps the single item in a new ArrayList, so a one-item batch has the same shape as a
        // list-built one.
        List<UploadEntity> list = new ArrayList<>();
        list.add(uploadEntity);
        entity.uploadList = list;
        entity.func = func;
        return entity;
    }

    /**
     * A single image to upload. Only path, size and angle are set by both constructors;
     * targetPath, fileName, ossUrl and focus are left at their defaults unless set later.
     */
    public static class UploadEntity implements Serializable {
        public int width, height;   //宽高
        public String path;
        public String fileName;
        public String targetPath;
        /**
         * No constructor or factory shown sets this field; it stays null until assigned directly.
         */
        public String ossUrl;
        public int angle;           //角度
        public boolean focus;

        public UploadEntity(String path, int width, int height, int angle) {
            this.width = width;
            this.height = height;
            this.path = path;
            this.angle = angle;
        }

        public UploadEntity(String path, String targetPath, int width, int height, int angle) {
            this.width = width;
            this.height = height;
            this.path = path;
            this.targetPath = targetPath;
            this.angle = angle;
        }

        @Override
        public String toString() {
            return "UploadEntity{" +
                    "width=" + width +
                    ", height=" + height +
                    ", path='" + path + '\'' +
                    ", targetPath='" + targetPath + '\'' +
                    ", ossUrl='" + ossUrl + '\'' +
                    ", angle=" + angle +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MultiUploadEntity{" +
                "uploadList=" + uploadList +
                ", func=" + func +
                '}';
    }

    /**
     * Fills path, target path, size and file name, with angle 0.
     */
    public static UploadEntity create(String path, String fileName, String targetPath, int width, int height) {
        UploadEntity entity = new UploadEntity(path, targetPath, width, height, 0);
        entity.fileName = fileName;
        return entity;
    }

    /**
     * Like the overload above, but leaves targetPath null.
     */
    public static UploadEntity create(String path, String fileName, int width, int height) {
        UploadEntity entity = new UploadEntity(path, width, height, 0);
        entity.fileName = fileName;
        return entity;
    }

    public static UploadEntity create(String path, int width, int height) {
        return new UploadEntity(path, width, height, 0);
    }

    public static UploadEntity create(String path, int width, int height, int angle) {
        return new UploadEntity(path, width, height, angle);
    }

    /**
     * Only the path is set; width, height and angle are all 0.
     */
    public static UploadEntity create(String path) {
        return new UploadEntity(path, 0, 0, 0);
    }


}
