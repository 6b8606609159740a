/*
 * Shows the logo row of the results list; the layout needs no data, so bind leaves the view
 * unchanged.
 */
package com.ixsatra.search.result.holder;

import android.content.Context;
import android.view.ViewGroup;

import com.ixsatra.search.R;
import com.ixsatra.search.adapter.BaseViewHolder;
import com.ixsatra.search.entity.LogoEntity;

//LOGO 结果
public class LogoResultHolder extends BaseViewHolder<LogoEntity> {

    public LogoResultHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.ss_item_result_logo);

    }

    @Override
    public void bind(LogoEntity entity) {

    }
}
