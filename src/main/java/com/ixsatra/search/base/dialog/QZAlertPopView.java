/*
 * Alert dialog fragment with a title, an optional scrollable description, an optional close icon
 * and two buttons shown in one of two layouts. It is set up through newInstance and the chainable
 * setters before it is shown. When the base class calls bindViews, the views are looked up and
 * then populateContent and setupButtons fill them from the stored fields. Texts, gravity, button
 * mode and the bottom-bar flag survive recreation through the saved-state bundle. The listeners,
 * the text formatter and showCloseIcon are not saved, so after recreation they fall back to null
 * or false.
 */
package com.ixsatra.search.base.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsatra.search.R;
import com.ixsatra.search.adapter.MaxHeightScrollView;
import com.ixsatra.search.adapter.ViewFinder;
import com.ixsatra.search.permission.BaseDialogFragment;

public class QZAlertPopView extends BaseDialogFragment {

    private TextView titleView;
    private TextView desView;
    private TextView btn0View;
    private TextView btn1View;
    private ImageView closeView;
    private View lineView;

    private boolean showCloseIcon = false;

    private String leftBtnText;
    private String rightBtnText;
    private String titleText;
    private String desText;
    private int desGravity = Gravity.CENTER_HORIZONTAL;
    private boolean hideBottomBar = false;

    /**
     * Mode 2 uses the top-and-bottom button layout, and any other value uses the default button
     * row.
     */
    private int funBtnMode = 1;
    private ButtonClickListener clickListener;
    private ButtonClickListener closeListener;

    private TextView tbBtn0View;
    private TextView tbBtn1View;
    private LinearLayout topAndBottomLayout;

    private TextFormatter textFormatter;

    private MaxHeightScrollView scrollView;
    private View bottomDivider;


    /**
     * Depends on bindViews having assigned every view first, since each one is dereferenced here.
     */
    private void populateContent() {
        if (hasDes()) {
            desView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
            SpannableString formatterText = null;
            // The formatter may return null, in which case the plain description text is shown
            // instead.
            if (textFormatter != null) {
                formatterText = textFormatter.format(desView, desText);
            }
            if (formatterText != null){
                desView.setText(formatterText);
            } else {
                desView.setText(desText);
            }
            desView.setGravity(desGravity);

            int screenHeight = getScreenHeight(getContext());
            //设置最大高度为屏幕高度的一半
            scrollView.setMaxHeight(screenHeight / 2);

        } else {
            titleView.setText(titleText);
        }
        if (showCloseIcon) {
            closeView.setVisibility(View.VISIBLE);
        }
        setupButtons();
    }

    private void setupButtons() {
        // hideBottomBar takes priority over the button mode. Mode 2 fills the alternative layout
        // and then hides the default row, so only one set of buttons is visible.
        if (hideBottomBar) {
            hideButtons();
        } else if (funBtnMode == 2) {
            setupTopAndBottomButtons();
            hideButtons();
        } else {
            setupDefaultButtons();
        }
    }

    private void hideButtons() {
        lineView.setBackgroundColor(Color.TRANSPARENT);
        lineView.setVisibility(View.GONE);
        btn0View.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
        btn1View.setVisibility(View.GONE);
    }

    private void setupDefaultButtons(){
        //处理只有右边按钮的情况
        if (isLeftBtnEmpty()){
            btn0View.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);

        }
        btn0View.setText(leftBtnText);
        btn1View.setText(rightBtnText);
        // Each handler dismisses first and then notifies. dismissAllowingStateLoss avoids the
        // exception that a normal dismiss throws after the state has been saved.
        btn0View.setOnClickListener(view -> {
            dismissAllowingStateLoss();
            if (clickListener != null) {
                clickListener.onButtonClick(0);
            }
        });
        btn1View.setOnClickListener(view -> {
            dismissAllowingStateLoss();
            if (clickListener != null) {
                 /*
                 如果只存在一个按钮并且又想它是左边的按钮时，这个回调设置位置为0，不想则为不等于
                 0的数
                  */
                clickListener.onButtonClick(!isLeftBtnEmpty() ? 1 : 0);
            }
        });
    }

    /**
     * Mirrors setupDefaultButtons for the alternative layout, with the same index rules. Only the
     * left view is hidden when its text is empty, because this layout has no divider to hide.
     */
    private void setupTopAndBottomButtons(){
        topAndBottomLayout.setVisibility(View.VISIBLE);
        //处理只有右边按钮的情况
        if (isLeftBtnEmpty()){
            tbBtn0View.setVisibility(View.GONE);
        }
        tbBtn0View.setText(leftBtnText);
        tbBtn1View.setText(rightBtnText);
        tbBtn0View.setOnClickListener(view -> {
            dismissAllowingStateLoss();
            if (clickListener != null) {
                clickListener.onButtonClick(0);
            }
        });
        tbBtn1View.setOnClickListener(view -> {
            dismissAllowingStateLoss();
            if (clickListener != null) {
                 /*
                 如果只存在一个按钮并且又想它是左边的按钮时，这个回调设置位置为0，不想则为不等于
                 0的数
                  */
                clickListener.onButtonClick(!isLeftBtnEmpty() ? 1 : 0);
            }
        });
    }

    private boolean hasDes(){
        return !TextUtils.isEmpty(desText);
    }

    @Override
    public int getLayoutId() {
        return R.layout.widget_qz_alert_pop;
    }



    /**
     * Drives both the hiding of the left button and the index the right button reports.
     */
    public boolean isLeftBtnEmpty(){
        return TextUtils.isEmpty(leftBtnText);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the fields written in onSaveInstanceState using the same keys.
        if (savedInstanceState != null) {
            leftBtnText = savedInstanceState.getString("btn_0_content");
            rightBtnText = savedInstanceState.getString("btn_1_content");
            titleText = savedInstanceState.getString("title");
            desText = savedInstanceState.getString("des");
            desGravity = savedInstanceState.getInt("des_gravity");
            funBtnMode = savedInstanceState.getInt("fun_btn_mode");
            hideBottomBar = savedInstanceState.getBoolean("hide_bottombar_mode");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("btn_0_content", leftBtnText);
        outState.putString("btn_1_content", rightBtnText);
        outState.putString("title", titleText);
        outState.putString("des", desText);
        outState.putInt("des_gravity", desGravity);
        outState.putInt("fun_btn_mode", funBtnMode);
        outState.putBoolean("hide_bottombar_mode", hideBottomBar);
    }

    /**
     * A fixed margin of 38 and setOutCancel(false) are applied to the base fragment. The click
     * listener is set only here, so it is not restored after recreation.
     */
    public static QZAlertPopView newInstance(ButtonClickListener clickListener) {
        QZAlertPopView popView = new QZAlertPopView();
        popView.clickListener = clickListener;
        popView.setMargin(38);
        popView.setOutCancel(false);
        return popView;
    }

    public QZAlertPopView setTitleAndDes(String title, String des) {
        this.titleText = title;
        this.desText = des;
        return this;
    }

    public QZAlertPopView setTitle(String title){
        this.titleText = title;
        return this;
    }

    public QZAlertPopView setButtons(String left, String right) {
        this.leftBtnText = left;
        this.rightBtnText = right;
        return this;
    }

    @Override
    public void bindViews(ViewFinder finder, BaseDialogFragment dialogFragment) {
        titleView = finder.findView(R.id.base_core_qz_title);
        desView = finder.findView(R.id.base_core_qz_des);
        btn0View = finder.findView(R.id.base_core_qz_btn_0);
        btn1View = finder.findView(R.id.base_core_qz_btn_1);
        lineView = finder.findView(R.id.base_core_qz_line);
        closeView = finder.findView(R.id.base_core_qz_close);
        tbBtn0View = finder.findView(R.id.base_core_tb_btn0);
        tbBtn1View = finder.findView(R.id.base_core_tb_btn1);
        topAndBottomLayout = finder.findView(R.id.base_core_top_and_bottom);
        scrollView = finder.findView(R.id.scroll_view);
        bottomDivider = finder.findView(R.id.base_core_qz_btn_line);
        // The close icon always reports index 0, and only to closeListener, which is separate from
        // the button listener.
        closeView.setOnClickListener(view -> {
            dismissAllowingStateLoss();
            if (closeListener != null){
                closeListener.onButtonClick(0);
            }
        });
        populateContent();
    }



    public interface ButtonClickListener {
        void onButtonClick(int buttonIndex);
    }

    /**
     * 获取屏幕的高度
     */
    public static int getScreenHeight(Context context) {
        // Returns the current display height in pixels.
        return context.getResources()
                .getDisplayMetrics().heightPixels;
    }

    /**
     * Optional hook for styling the description: it receives the target view and the raw text, and
     * a null return means plain text is used.
     */
    public interface TextFormatter{
        SpannableString format(TextView view, String content);
    }
}
