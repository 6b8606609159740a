/*
 * Base RecyclerView adapter over an untyped list in which any FooterState element becomes a footer
 * row and every other element gets a holder from the subclass's createItemViewHolder. Each new
 * holder receives the shared item listener, and footer holders also receive the retry listener.
 * Binding passes the element to the holder's setData, and window attach and detach events go to
 * the holder's hooks.
 */
package com.ixsatra.search.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private OnItemEventListener itemListener;
    protected Context context;


    public BaseRecyclerAdapter(Context context, List items) {
        this.context = context;
        // A null list becomes an empty one so getItemCount reports 0; setItems makes no such
        // replacement.
        if (items == null) {
            this.items = new ArrayList();
        } else {
            this.items = items;
        }
    }

    public void setItemListener(OnItemEventListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Shows these items in place of the current ones; like the constructor, it keeps the caller's
     * list.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Handed to each footer row created after this call; its error view retries through it.
     */
    public void setFooterRetryListener(FooterViewHolder.OnRetryClickListener footerRetryListener) {
        this.footerRetryListener = footerRetryListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // Integer.MAX_VALUE is the footer type from getItemViewType, so a subclass that used it
        // for its own rows would get footer holders.
        if (viewType == Integer.MAX_VALUE) {
            holder = createFooterViewHolder(context, parent);
            ((FooterViewHolder) holder).setRetryListener(footerRetryListener);
        } else {
            holder = createItemViewHolder(parent, viewType);
        }
        // Listeners are read only when a holder is created, so setItemListener reaches only
        // holders created after it.
        holder.setItemListener(itemListener);
        return holder;
    }

    private List items;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof FooterState) {
            return Integer.MAX_VALUE;
        }
        // super returns 0 unless a subclass overrides this method, so by default all non-footer
        // rows share one view type.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setData(items.get(position));
    }

    protected abstract BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public FooterViewHolder createFooterViewHolder(Context context, ViewGroup parent) {
        return new FooterViewHolder(context, parent);
    }

    public Object getItem(int position) {
        // A position at or past the end gives null instead of an exception.
        if (items != null && items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    private FooterViewHolder.OnRetryClickListener footerRetryListener;

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.onAttached();
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onDetached();
    }
}
