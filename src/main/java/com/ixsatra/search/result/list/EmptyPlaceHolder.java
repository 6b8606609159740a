/*
 * Supplies the spacer row that closes the result list. The holder inflates a fixed layout and
 * keeps its space view, and bind does nothing because the row carries no data.
 */
package com.ixsatra.search.result.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixsatra.search.R;
import com.ixsatra.search.adapter.BaseViewHolder;
import com.ixsatra.search.entity.EmptyPlaceBean;

class EmptyPlaceHolder extends BaseViewHolder<EmptyPlaceBean> {

    View spaceView;

    public EmptyPlaceHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.psdk_item_result_empty_place);
        spaceView = itemView.findViewById(R.id.vSpace);
    }

    @Override
    public void bind(EmptyPlaceBean data) {
    }

}
