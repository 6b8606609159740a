/*
 * Footer holder that stacks four children (empty, loading, no more, error) in one container and
 * shows the one matching state codes 0 to 3. setData binds the FooterState, sizes the row, picks
 * the visible child and makes the row span every column of a staggered grid. Tapping the error
 * view switches to loading and calls the retry listener.
 */
package com.ixsatra.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixsatra.search.R;

public class FooterViewHolder extends BaseViewHolder<FooterState> {
    protected View loadingView;
    protected View noMoreView;
    protected View errorView;
    protected View emptyView;
    private OnRetryClickListener retryListener;

    public FooterViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.widget_rv_item_footer_container);
        // The children must exist before setupRetryClick, which returns early when errorView is
        // null.
        inflateViews(context);

        setupRetryClick();
    }

    private void setupRetryClick() {
        // errorView is null when the container is not a ViewGroup or when getErrorLayoutRes
        // returns 0 or less.
        if (this.errorView == null) return;

        this.errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing; with one the footer shows loading at
                // once, before onRetry runs. The FooterState item is left unchanged, so a later
                // rebind shows its stored state again.
                if (retryListener != null) {
                    updateState(1);
                    retryListener.onRetry();
                }
            }
        });
    }

    public int getEmptyLayoutRes() {
        return R.layout.widget_rv_item_footer_empty;
    }

    public int getErrorLayoutRes() {
        return R.layout.widget_rv_item_footer_error;
    }

    public int getLoadingLayoutRes() {
        return R.layout.widget_rv_item_footer_loading;
    }

    public int getNoMoreLayoutRes() {
        return R.layout.widget_rv_item_footer_no_more;
    }

    @Override
    public void bind(FooterState data) {
        final ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // State 0 takes the list's full height, so an empty list shows the empty view over the
        // whole area; other states wrap their content.
        if (data.getState() == 0) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        itemView.setLayoutParams(layoutParams);
    }

    private void inflateViews(final Context context) {
        if (itemView instanceof ViewGroup) {
            ViewGroup itemVg = (ViewGroup) itemView;

            // Each layout getter is public, so a subclass can return 0 to leave that child out.
            if (getEmptyLayoutRes() > 0) {
                emptyView = LayoutInflater.from(context).inflate(getEmptyLayoutRes(), itemVg, false);
                itemVg.addView(emptyView);
            }

            if (getLoadingLayoutRes() > 0) {
                loadingView = LayoutInflater.from(context).inflate(getLoadingLayoutRes(), itemVg, false);
                itemVg.addView(loadingView);
            }

            if (getNoMoreLayoutRes() > 0) {
                noMoreView = LayoutInflater.from(context).inflate(getNoMoreLayoutRes(), itemVg, false);
                itemVg.addView(noMoreView);
            }

            if (getErrorLayoutRes() > 0) {
                errorView = LayoutInflater.from(context).inflate(getErrorLayoutRes(), itemVg, false);
                itemVg.addView(errorView);
            }
        }
    }

    public void setRetryListener(OnRetryClickListener retryListener) {
        this.retryListener = retryListener;
    }

    public interface OnRetryClickListener {
        void onRetry();
    }

    @Override
    public void setData(FooterState data) {
        super.setData(data);
        // super.setData runs bind first, so the row is sized before its visible child is chosen.
        updateState(data.getState());

        final ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Only a StaggeredGridLayoutManager supplies these params; full span keeps the footer from
        // sitting in a single column.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
        }
    }

    // state: 0 empty, 1 loading, 2 no more, 3 error
    private void updateState(int state) {
        // For example, state 3 leaves only errorView visible, and state 5 hides all four.
        if (loadingView != null) {
            loadingView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        }
        if (noMoreView != null) {
            noMoreView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
