/*
 * Maps result-list items to view holders in two steps. getItemViewType tests each item's class and
 * returns a numeric code, and createItemViewHolder turns that code back into a holder, so both
 * tables must change together. releaseH5Holder lets the owner find the web-content holder attached
 * to a RecyclerView and release it.
 */
package com.ixsatra.search.result.list;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsatra.search.adapter.BaseRecyclerAdapter;
import com.ixsatra.search.adapter.BaseViewHolder;
import com.ixsatra.search.entity.EmptyPlaceBean;
import com.ixsatra.search.entity.LogoResultBean;
import com.ixsatra.search.entity.QuestionJsonBuilder;
import com.ixsatra.search.entity.ResultStatusBean;
import com.ixsatra.search.entity.TextHolder;
import com.ixsatra.search.result.holder.CorrectFeedbackHolder;
import com.ixsatra.search.result.holder.H5ResultHolder;
import com.ixsatra.search.result.holder.LogoResultHolder;
import com.ixsatra.search.utils.ViewHolderUtils;

import java.util.List;

public class ResultListAdapter extends BaseRecyclerAdapter {

    public ResultListAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Codes 5, 9, 10, 8 and 11 match the values returned by getItemViewType; any other code,
        // including the base adapter's default, returns null here.
        if (viewType == 5) {
            return new H5ResultHolder(context, parent);
        }
        if (viewType == 9) {
            return new EmptyPlaceHolder(context, parent);
        }
        if (viewType == 10) {
            return new ResultStatusHolder(context, parent);
        }
        if (viewType == 8) {
            return new LogoResultHolder(context, parent);
        }
        if (viewType == 11) {
            return new CorrectFeedbackHolder(context, parent);
        }
        return null;
    }

    public void onListDetached(RecyclerView recyclerView) {

    }

    public void releaseH5Holder(RecyclerView recyclerView) {
        // Only the holder the utility finds in this RecyclerView is released; when none is found
        // nothing happens.
        H5ResultHolder h5Holder = ViewHolderUtils.findViewHolder(recyclerView, H5ResultHolder.class);
        if (h5Holder != null) {
            h5Holder.release();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a list from ResultListBuilder that holds a question gives codes 5, 11 and 9 for
        // its three items. Items of any other class fall back to the base adapter's type, which
        // createItemViewHolder does not handle.
        Object item = getItem(position);
        if (item instanceof QuestionJsonBuilder) {
            return 5;
        }
        if (item instanceof EmptyPlaceBean) {
            return 9;
        }
        if (item instanceof ResultStatusBean) {
            return 10;
        }
        if (item instanceof LogoResultBean) {
            return 8;
        }
        if (item instanceof TextHolder) {
            return 11;
        }
        return super.getItemViewType(position);
    }
}
