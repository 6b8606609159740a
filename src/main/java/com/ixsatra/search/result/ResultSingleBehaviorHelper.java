/*
 * Wires the collapsing header of a single-result page. The top view's TopBehavior turns the app
 * bar's vertical offset into a 0..1 progress, which drives the float view's slide and the top
 * view's alpha. dispatchScroll moves the app bar through its BarBehavior. Both behaviors are read
 * from the views' CoordinatorLayout layout params. A scroll requested before applyScrollOffset has
 * set the range is only remembered in state and is replayed right after the range is set.
 */
package com.ixsatra.search.result;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.BarBehavior;
import com.ixsatra.search.result.widget.ResultFloatView;
import com.ixsatra.search.result.widget.ResultSingleTopView;

/**
 * 单条结果页behavior
 */
public class ResultSingleBehaviorHelper {

    private int state = 0;// 状态。0:初始 1:已设置滑动范围 2:设置范围前已请求滚动

    public void applyScrollOffset(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout,
                                  ResultSingleTopView topView, ResultFloatView floatView,
                                  int headerHeight, int tabNavigationHeight) {

        //topview 的behavior。
        TopBehavior topBehavior = (TopBehavior) findBehavior(topView);
        //上滑距离=head高度-导航tab所在区域的高度
        int offset = headerHeight - tabNavigationHeight;
        // Example: header 300 and tab 100 give startOffset 200 and scrollRange 100, so progress
        // starts falling only after the app bar has moved 200 pixels.
        topBehavior.setRange(offset, tabNavigationHeight);

        topBehavior.setListener(new OffsetListener() {
            @Override
            public void onProgress(float progress) {
                floatView.applySlideOffset(progress);
                topView.applyAlpha(progress);
            }
        });

        //处理tab相关的。
        if (state == 2) {

            // State must become 1 before the replay, otherwise dispatchScroll would see the old
            // value and defer again; the replay uses this call's views and header height, not
            // those of the deferred request.
            state = 1;
            dispatchScroll(coordinatorLayout, appBarLayout, headerHeight);

        } else {
            state = 1;
        }
    }


    /**
     * 滚动AppBarLayout到指定位置，未设置滑动范围时延后执行
     */
    public void dispatchScroll(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, int headerHeight) {
        // 尚未设置滑动范围时只记录请求，待设置后再滚动
        if (state != 1) {
            state = 2;
            return;
        }

        // 先获取tab的behavior。
        BarBehavior tabNavigationScrollBehavior = (BarBehavior) findBehavior(appBarLayout);
        // 其次控制tab的位置。
        tabNavigationScrollBehavior.setBarOffset(coordinatorLayout, appBarLayout, -headerHeight);
    }


    /**
     * get behaivor by setted layoutparams.
     */
    private static CoordinatorLayout.Behavior<?> findBehavior(View view) {
        // Throws IllegalArgumentException when the view is not laid out in a CoordinatorLayout;
        // callers cast the result, so the view must also carry the expected behavior type.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        if (!(layoutParams instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }

        return ((CoordinatorLayout.LayoutParams) layoutParams).getBehavior();
    }


    /**
     * scrollView behavior.
     */
    public static class ScrollBehavior extends AppBarLayout.ScrollingViewBehavior {
        public ScrollBehavior() {
            super();
        }

        /**
         * This constructor lets the behavior be created from a layout_behavior attribute in XML.
         */
        public ScrollBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

    }


    /**
     * topview的behavior。根据AppBarLayout的偏移量回调滑动进度。
     */
    public static class TopBehavior extends CoordinatorLayout.Behavior<ResultSingleTopView> {

        /**
         * Set through applyScrollOffset; while it is null, offsets are still computed but nothing
         * is reported.
         */
        private OffsetListener listener;
        // 初始偏移量
        private float startOffset;

        // 滑动变动距离
        private float scrollRange;
        // 当前偏移量
        private float currentOffset;

        public TopBehavior() {
        }

        public TopBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }


        public void setRange(float offset, float range) {
            this.startOffset = offset;
            this.scrollRange = range;
        }

        public void setListener(OffsetListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, ResultSingleTopView child, View dependency) {
            // Depending on AppBarLayout makes CoordinatorLayout call onDependentViewChanged
            // whenever the app bar moves.
            return dependency instanceof AppBarLayout;
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, ResultSingleTopView child, View dependency) {
            // The absolute value of the app bar's y is used, so offsets of -250 and 250 give the
            // same progress.
            if (dependency.getY() < 0) {
                currentOffset = -dependency.getY();
            } else {
                currentOffset = dependency.getY();
            }

            if (currentOffset > startOffset) {

                // With startOffset 200 and scrollRange 100, offset 250 gives (100 - 50) / 100 =
                // 0.5, and offset 320 gives -0.2, which is clamped to 0; at or below 200 the else
                // branch reports 1.
                float progress = (scrollRange - (currentOffset - startOffset)) / scrollRange;
                if (listener != null) {
                    listener.onProgress((progress < 0 ? 0 : progress));
                }
            } else {
                if (listener != null) {
                    listener.onProgress(1);
                }
            }
            return true;
        }
    }


    /**
     * 滑动进度
     */
    public interface OffsetListener {

        /**
         * @param progress 0->1
         */
        public void onProgress(float progress);
    }


}
