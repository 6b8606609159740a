/*
 * Gathers a question's fields, a multimodality string and an optional image URL, and serialises
 * them to a JSON string. Values come from chained setters or are copied from a Question by
 * fillFromQuestion; toJson then builds a fresh JSONObject on each call. Missing text is written as
 * an empty string, so every text key is always present.
 */
package com.ixsatra.search.entity;

import android.text.TextUtils;

import com.ixsatra.search.base.kLog.api.KLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc  : 构建题目的JSON
 */
public class QuestionJsonBuilder {

    private String multimodality;
    public String questionText;
    public String questionId;
    public String answer;
    public String hint;
    public String source;
    public Object pgcData;

    private int resultType;
    private int sourceMode;
    private String picUrl;


    public int getSourceMode() {
        return sourceMode;
    }

    public QuestionJsonBuilder setSourceMode(int sourceMode) {
        this.sourceMode = sourceMode;
        return this;
    }

    public QuestionJsonBuilder setResultType(int resultType) {
        this.resultType = resultType;
        return this;
    }

    public QuestionJsonBuilder setMultimodality(String multimodality) {
        this.multimodality = multimodality;
        return this;
    }

    /**
     * A null question leaves all existing fields unchanged.
     */
    public QuestionJsonBuilder fillFromQuestion(Question question) {
        if (question != null) {
            this.questionId = question.question_id;
            this.questionText = question.question;
            this.answer = question.answer;
            this.hint = question.explanation;
            this.source = question.source;
            this.pgcData = question.pgc_data;
        }
        return this;
    }

    /**
     * Accepts only a non-empty value starting with http, which also covers https. Anything else is
     * ignored and any earlier URL is kept.
     */
    public QuestionJsonBuilder setPicUrl(String picUrl) {
        if (!TextUtils.isEmpty(picUrl)) {
            if (picUrl.startsWith("http")) {
                this.picUrl = picUrl;
            }
        }
        return this;
    }

    public String toJson() {
        try {
            // answerUrl is always written as an empty string and noAuth is always false.
            String answerUrl = "";
            JSONObject jsonObj = new JSONObject();
            jsonObj.putOpt("questionStr", emptyIfNull(questionText));
            jsonObj.putOpt("question_id", emptyIfNull(questionId));
            jsonObj.putOpt("answer", emptyIfNull(answer));
            jsonObj.putOpt("hint", emptyIfNull(hint));
            jsonObj.putOpt("source", emptyIfNull(source));
            jsonObj.putOpt("noAuth", false);
            jsonObj.putOpt("answerUrl", answerUrl);
            jsonObj.putOpt("Multimodality", emptyIfNull(multimodality));
            jsonObj.putOpt("picurl", emptyIfNull(picUrl));
            // wrap converts maps, collections and arrays into JSON types. If it cannot convert the
            // value it returns null, and putOpt then leaves the key out.
            jsonObj.putOpt("pgc_data", pgcData == null ? "" : JSONObject.wrap(pgcData));
            KLog.log("********************** js subject :" + jsonObj.toString());
            return jsonObj.toString();
        } catch (JSONException e) {
            // On a JSONException the method falls through and returns an empty string instead of
            // throwing.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * TextUtils.isEmpty treats null and zero length alike, so both become an empty string.
     */
    private String emptyIfNull(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        return input;
    }


}
