/*
 * Builds the ordered item list for one result page, which ResultListAdapter then maps to holders.
 * When the page state holds a question at the given index, the list is a question entry, a
 * feedback text entry and a spacer; otherwise it is only the spacer.
 */
package com.ixsatra.search.result.list;

import androidx.fragment.app.Fragment;

import com.ixsatra.search.entity.EmptyPlaceBean;
import com.ixsatra.search.entity.Question;
import com.ixsatra.search.entity.QuestionJsonBuilder;
import com.ixsatra.search.entity.ResultBean;
import com.ixsatra.search.entity.TextHolder;
import com.ixsatra.search.result.logic.ResultPageState;

import java.util.ArrayList;
import java.util.List;

public class ResultListBuilder {

    /**
     * Single-question shortcut: uses the search type "t_single" and passes index both as the
     * source mode and as the question index.
     */
    public static List<Object> buildItems(ResultBean resultBean, ResultPageState pageState,
                                          int index, Fragment fragment) {
        return buildItems("t_single", resultBean, pageState, index, index, fragment);
    }

    public static List<Object> buildItems(String searchType, ResultBean resultBean,
                                          ResultPageState pageState, int index, int questionIndex,
                                          Fragment fragment) {
        List<Object> items = new ArrayList<>();
        // A null question at questionIndex skips both content rows, leaving only the spacer.
        Question data = pageState.getQuestion(questionIndex);
        if (data != null) {
            // The question entry combines the source mode, the page's recognition index, the
            // search type and the header image path with the question's own fields.
            QuestionJsonBuilder builder = new QuestionJsonBuilder()
                    .setSourceMode(index)
                    .setResultType(pageState.getRecognitionIndex())
                    .setMultimodality(searchType)
                    .setPicUrl(resultBean.getHeaderImagePath())
                    .fillFromQuestion(data);
            items.add(builder);
            items.add(new TextHolder(pageState.getText()));
        }
        // The spacer is added in every case, so the returned list always has at least one item.
        items.add(new EmptyPlaceBean());
        return items;
    }

}
