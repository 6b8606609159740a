/*
 * Collapsing header for a multi-question result page. The host passes slide progress to
 * applySlideOffset, which scales the title, shifts its area and toggles a back arrow.
 * bindQuestions builds a numbered tab strip tied to the ViewPager; tab styles follow the pager
 * through title-change listeners, and tab clicks go both to the IndexListener and to the
 * FragmentContainerHelper that moves the indicator's selection.
 */
package com.ixsatra.search.result.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ixsatra.search.R;
import com.ixsatra.search.base.MultiTouchViewPager;
import com.ixsatra.search.base.magicindicator.FragmentContainerHelper;
import com.ixsatra.search.base.magicindicator.MagicIndicator;
import com.ixsatra.search.base.magicindicator.ViewPagerHelper;
import com.ixsatra.search.base.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.ixsatra.search.base.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.ixsatra.search.base.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.ixsatra.search.base.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.ixsatra.search.base.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;
import com.ixsatra.search.entity.Question;
import com.ixsatra.search.utils.ScreenUtils;
import com.ixsatra.search.view.IndexListener;

import java.util.List;

public class ResultFloatView extends RelativeLayout {

    private final ConstraintLayout translateArea;
    private final TextView titleView;
    private final ImageView backView;
    private final MagicIndicator indicator;
    private final int titlePadding;
    private IndexListener tabClickListener;
    /**
     * Index of the tab last styled as selected, -1 before any. All tab listeners share it, so a
     * repeated onSelected for the same index is ignored.
     */
    private int activeIndex = -1;
    /**
     * Attached to the indicator in setupIndicator; before that, tab clicks have no indicator for
     * it to update.
     */
    private final FragmentContainerHelper indicatorBinder = new FragmentContainerHelper();

    public ResultFloatView(Context context) {
        this(context, null);
    }

    public void setOnTabClickListener(IndexListener l) {
        this.tabClickListener = l;
    }

    public ResultFloatView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Back is pressed only when the context is a FragmentActivity whose fragment state is not yet
     * saved, because fragment back-stack changes after that point can throw.
     */
    private void backIfSafe() {
        if (getContext() instanceof FragmentActivity &&
                !((FragmentActivity) getContext()).getSupportFragmentManager().isStateSaved()) {
            ((FragmentActivity) getContext()).onBackPressed();
        }
    }

    public ResultFloatView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflate = LayoutInflater.from(context);
        View rootView = inflate.inflate(R.layout.psdk_view_result_float, this);
        setBackgroundColor(0xFFFFFFFF);
        // 4 dp converted to pixels: the largest horizontal shift applied to the title area.
        titlePadding = ScreenUtils.dp2px(getContext(), 4f);
        titleView = rootView.findViewById(R.id.floatTitle);
        backView = rootView.findViewById(R.id.viewFloatBack);
        translateArea = rootView.findViewById(R.id.viewTranslateArea);
        indicator = rootView.findViewById(R.id.magic_indicator);
        // Posted so the pivot is set after layout, when the title has a size; scaling then anchors
        // at its bottom-right corner.
        indicator.post(() -> {
            titleView.setPivotX(titleView.getWidth());
            titleView.setPivotY(titleView.getHeight());
        });
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backIfSafe();
            }
        });
    }

    public void applySlideOffset(float slideOffset) {
        // Scale runs linearly from 0.67 at offset 0 to 1 at offset 1, so offset 0.5 gives 0.835;
        // the shift runs from titlePadding down to 0 over the same range.
        titleView.setScaleY(0.67f + 0.33f * slideOffset);
        titleView.setScaleX(0.67f + 0.33f * slideOffset);
        translateArea.setTranslationX(titlePadding * (1 - slideOffset));
        // Visibility changes only on a transition. At offset exactly 0 the back arrow shows and
        // the title acts as a back button; at any other offset both are turned off.
        if (slideOffset == 0 && backView.getVisibility() == GONE) {
            backView.setVisibility(VISIBLE);
            titleView.setClickable(true);
        } else if (slideOffset != 0 && backView.getVisibility() == VISIBLE) {
            backView.setVisibility(GONE);
            titleView.setClickable(false);
        }
    }

    public void bindQuestions(List<Question> questions, MultiTouchViewPager pager) {

        // With no list or a single question there is nothing to switch between, so the strip is
        // hidden but keeps its space.
        if (questions == null || questions.size() <= 1) {
            indicator.setVisibility(INVISIBLE);
        } else {
            setupIndicator(indicator, questions, pager);
        }
    }

    public void setupIndicator(MagicIndicator indicator, final List<Question> questions, ViewPager pager) {
        // Each tab shows its number (index + 1) in an inflated label; no line indicator is drawn,
        // so selection appears only through the label styling below.
        CommonNavigator commonNavigator = new CommonNavigator(indicator.getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return questions.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView pagerTitle = new CommonPagerTitleView(context);
                View view = LayoutInflater.from(context).inflate(R.layout.ps_single_indicator_item, null);
                TextView tvItem = view.findViewById(R.id.tv_item);
                tvItem.setText(String.valueOf(index + 1));

                pagerTitle.setContentView(view);

                final Question question = questions.get(index);
                pagerTitle.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onDeselected(int index, int totalCount) {
                        if (tvItem == null) {
                            return;
                        }
                        tvItem.setVisibility(View.VISIBLE);
                        // Deselected look: grey text on a white background.
                        tvItem.setTextColor(Color.parseColor("#999999"));
                        tvItem.setText(String.valueOf(index + 1));
                        tvItem.setBackgroundColor(Color.WHITE);
                    }

                    @Override
                    public void onSelected(int index, int totalCount) {
                        // Skips restyling when this index is already the active one.
                        if (tvItem == null || activeIndex == index) {
                            return;
                        }
                        activeIndex = index;
                        tvItem.setVisibility(View.VISIBLE);
                        tvItem.setTextColor(Color.WHITE);
                        tvItem.setText(String.valueOf(index + 1));
                        tvItem.setBackgroundResource(R.drawable.ps_indicator_active_bg);
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }
                });

                // A click first tells the listener, then moves the indicator's selection with
                // animation through the helper.
                pagerTitle.setOnClickListener(v -> {
                    if (tabClickListener != null) {
                        tabClickListener.onIndexSelected(index);
                    }
                    if (indicatorBinder != null) {
                        indicatorBinder.handlePageSelected(index, true);
                    }
                });
                return pagerTitle;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                return null;
            }
        });
        indicator.setNavigator(commonNavigator);

        // Pager swipes drive the indicator through ViewPagerHelper, and clicks drive it through
        // indicatorBinder, which needs the indicator attached here.
        ViewPagerHelper.bind(indicator, pager);
        indicatorBinder.attachMagicIndicator(indicator);

    }

}
