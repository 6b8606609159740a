/*
 * Serializable record of one recognised question: its text, explanation, answer, id, source,
 * subject and loosely typed extra data.
 */
package com.ixsatra.search.entity;

import java.io.Serializable;

public class Question implements Serializable {
    public String question;
    public String explanation;
    public String answer;
    public String question_id;
    /**
     * Declared as Object, so any value can be stored; QuestionJsonBuilder passes it through
     * JSONObject.wrap.
     */
    public Object pgc_data;

    public String source;
    public String subject;


    @Override
    public String toString() {
        // The output labels the explanation field as hint.
        return "Question{" +
                "question='" + question + '\'' +
                ", hint='" + explanation + '\'' +
                ", answer='" + answer + '\'' +
                ", question_id='" + question_id + '\'' +
                ", subject=" + subject +
                ", source='" + source + '\'' +
                ", pgc_data=" + pgc_data +
                '}';
    }
}
