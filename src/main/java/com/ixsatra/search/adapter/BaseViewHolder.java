/*
 * Generic RecyclerView holder that inflates or wraps the row view and keeps the last bound item.
 * setData stores the item before calling the subclass's bind, so getData already returns it inside
 * bind. onAttached and onDetached are empty hooks that the adapter calls on window attach and
 * detach.
 */
package com.ixsatra.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<D> extends RecyclerView.ViewHolder {
    public OnItemEventListener itemListener;
    protected Context context;

    public BaseViewHolder(Context context, ViewGroup parent, int layoutResId) {
        this(context, LayoutInflater.from(context).inflate(layoutResId, parent, false));
    }

    public BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    public void setItemListener(OnItemEventListener itemListener) {
        this.itemListener = itemListener;
    }

    private D data;

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
        bind(data);
    }

    public void onAttached() {
    }

    public void onDetached() {
    }

    public abstract void bind(D data);
}
