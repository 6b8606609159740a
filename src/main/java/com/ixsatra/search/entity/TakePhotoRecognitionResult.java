/*
 * Serializable result of recognising a photo: an image id and URL, the OCR text and the list of
 * matched questions.
 */
package com.ixsatra.search.entity;

import java.io.Serializable;
import java.util.List;

public class TakePhotoRecognitionResult implements Serializable {
    public String imageid;
    public List<Question> questions;
    public String image_url;
    public String ocr_text;


    @Override
    public String toString() {
        // The questions list prints each Question through its own toString.
        return "TakePhotoRecognitionResult{" +
                "imageid='" + imageid + '\'' +
                ", questions=" + questions +
                ", image_url='" + image_url + '\'' +
                ", ocr_text='" + ocr_text + '\'' +
                '}';
    }
}
