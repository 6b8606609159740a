/*
 * Holds one recognition result for the result page: the questions, image URL, OCR text, image id
 * text and an AI answer. A status string records how far the result has been published;
 * advanceStatus moves it forward and posts.
 */
package com.ixsatra.search.result.logic;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.ixsatra.search.base.base_http.exception.NetThrowable;
import com.ixsatra.search.base.base_http.jetpack.CallResult;
import com.ixsatra.search.entity.Question;

import java.util.List;

public class ResultPageState {

    private String text;
    private List<Question> questions;
    private String status;

    /**
     * Stays -1 until a result with questions sets it to 0.
     */
    private int recognitionIndex = -1;
    private int rotation;
    public String imageUrl;
    public String aiAnswer;

    public String ocrText;

    public String getAiAnswer() {
        return aiAnswer;
    }

    public void setRecognitionIndex(int recognitionIndex) {
        this.recognitionIndex = recognitionIndex;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setOcrText(String ocrText){
        this.ocrText = ocrText;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public String getStatus() {
        return status;
    }

    public int getRecognitionIndex() {
        return recognitionIndex;
    }


    public int getQuestionCount() {
        return questions.size();
    }

    public void setAiAnswer(String aiAnswer) {
        this.aiAnswer = aiAnswer;
    }

    public String getText() {
        // Null or empty text reads as an empty string.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text;
    }


    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * Status moves from empty to end_complete_data or step_end_empty_data, depending on whether
     * questions are present, and from end_complete_data on to step_async_data; each move posts
     * this object as a success. Any other status is left unchanged and nothing is posted.
     */
    public void advanceStatus(MutableLiveData<CallResult<ResultPageState>> data) {
        if (TextUtils.isEmpty(status)) {
            if (questions != null && !questions.isEmpty()) {
                status = "end_complete_data";
            } else {
                status = "step_end_empty_data";
            }

            data.postValue(CallResult.success(this));
        } else if ("end_complete_data".equals(status)) {
            status = "step_async_data";
            data.postValue(CallResult.success(this));

        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public void reportError(MutableLiveData<CallResult<ResultPageState>> data, NetThrowable netError) {
        // Errors are posted only before the first status change.
        if (TextUtils.isEmpty(status)) {
            data.postValue(CallResult.error(netError));
        }
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public Question getQuestion(int index) {
        // Returns null when the list is null or the index is at or past its end.
        if (null != questions && questions.size() > index) {
            return questions.get(index);
        }

        return null;
    }
}
