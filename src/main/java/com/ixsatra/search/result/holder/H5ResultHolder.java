/*
 * Hosts a web view that renders a question entity as JSON. The first bind obtains a WebHost from
 * WebViewManager and places it in the container. The page is rendered only once the host reports
 * appHtmlLoadSuccess, and later binds of the same holder re-render into the existing host. Other
 * JS events are forwarded to the item listener as numbered events.
 */
package com.ixsatra.search.result.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixsatra.search.R;
import com.ixsatra.search.adapter.BaseViewHolder;
import com.ixsatra.search.entity.QuestionJsonBuilder;
import com.ixsatra.search.web.JsListener;
import com.ixsatra.search.web.WebHost;
import com.ixsatra.search.web.WebViewManager;

/**
 * H5结果
 */
public class H5ResultHolder extends BaseViewHolder<QuestionJsonBuilder> implements JsListener {

    FrameLayout h5Container;
    private WebHost webContainer;

    public H5ResultHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.ss_h5_result_holder);
        h5Container = this.itemView.findViewById(R.id.h5_container);
    }

    @Override
    public void bind(QuestionJsonBuilder entity) {
        // An empty container means no web host has been attached yet; a filled one means this
        // holder was recycled and still owns its host.
        if (h5Container.getChildCount() == 0) {
            try {
                webContainer = WebViewManager.getInstance().obtain(entity.getSourceMode(), this);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                webContainer.attachTo(lp, h5Container);

            } catch (Exception e) {
                // If obtaining or attaching fails, the error is only printed and nothing is
                // rendered.
                e.printStackTrace();
            }
        } else {
            //regard as view recycled
            attachWebContainer(webContainer);
        }
    }

    /**
     * call when destory
     */
    public void release() {
        if (null != webContainer) {
            webContainer.onHide();
        }
    }

    @Override
    public void onEvent(WebHost webView, String event, Object message) {

        if ("appHtmlLoadSuccess".equals(event)) {
            attachWebContainer(webView);
        } else if ("imagePreviewHandler".equals(event)) {
            if (null != itemListener) {
                // 1009 carries an image preview request and 1010 a scheme, each with the JS
                // message passed on unchanged.
                itemListener.onItemEvent(1009, message);
            }
        } else if ("schemeToHandler".equals(event)) {
            if (null != itemListener) {
                itemListener.onItemEvent(1010, message);
            }
        }

    }

    /**
     * attach a h5 view  to current holder
     */
    public void attachWebContainer(WebHost web) {
        if (null != web) {
            webContainer = web;
            render(getData());
        }

    }

    public void render(QuestionJsonBuilder entity) {
        if (null != webContainer && null != entity) {
            // When the page reports that rendering is done, event 100 is sent with TRUE.
            webContainer.render(entity.toJson(), result -> {
                if (null != itemListener) {
                    //回调加载成功
                    itemListener.onItemEvent(100, Boolean.TRUE);
                }
            });
        }
    }
}
