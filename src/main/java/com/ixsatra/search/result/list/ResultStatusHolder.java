/*
 * Shows the no-result or error state of a search as one list row by delegating to SearchMultiView.
 * The callback set in the constructor routes the view's button events: onShow raises item event
 * 105 to the adapter's listener, and onHide goes to the protocol held by the bound bean.
 */
package com.ixsatra.search.result.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixsatra.search.R;
import com.ixsatra.search.adapter.BaseViewHolder;
import com.ixsatra.search.entity.ResultStatusBean;
import com.ixsatra.search.result.ResultCallback;
import com.ixsatra.search.result.widget.SearchMultiView;

public class ResultStatusHolder extends BaseViewHolder<ResultStatusBean> {

    SearchMultiView multiView;

    public ResultStatusHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.ps_item_result_status);
        multiView = itemView.findViewById(R.id.errorView);
        multiView.setLoadingStyle(View.VISIBLE);
        // The callback is set once per holder and calls getData() when it fires, so it acts on
        // whichever bean is bound at that moment.
        multiView.setProtocol(new ResultCallback.EmptyResultCallback() {
            @Override
            public void onShow() {
                super.onShow();
                if (itemListener != null) {
                    itemListener.onItemEvent(105, null);
                }
            }

            @Override
            public void onHide() {
                super.onHide();
                if (getData().getResultProtocol() != null) {
                    getData().getResultProtocol().onHide();
                }
            }
        });
    }

    @Override
    public void bind(ResultStatusBean data) {
        // A successful request that reaches this row means nothing was found; otherwise the stored
        // throwable picks the error screen.
        if (data.isRequestSuccess()) {
            multiView.showNoResult(data.isAskTeacher(), data.getAskContent());
        } else {
            multiView.setViewErrorStatus(data.getNetThrowable());
        }
    }
}
