/*
 * Dialog fragment that explains the Android permissions about to be requested and reports which of
 * its two buttons was pressed. newInstance packs the permission names and an optional text for the
 * second button into the fragment arguments, and keeps the callback in a field. bindViews then
 * reads the arguments back, builds the explanation from the title, one line per recognised
 * permission and a closing line, and wires both buttons to dismiss the dialog before calling back.
 */
package com.ixsatra.search.permission;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.ixsatra.search.R;
import com.ixsatra.search.SearchSdk;
import com.ixsatra.search.adapter.MaxHeightScrollView;
import com.ixsatra.search.adapter.ViewFinder;
import com.ixsatra.search.utils.AppUtils;
import com.ixsatra.search.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 应用权限说明弹窗
 * 用于在申请权限时弹出权限说明提示
 *
 */
public class PermissionDialog extends BaseDialogFragment {

    public interface ResultCallback {
        /**
         * 权限结果回调
         *
         * @param result 0-点击确认按钮（viewEnterBtn），1-点击另一按钮（viewEnterEsc）
         */
        void onResult(int result);
    }
    /**
     * refuseHint replaces the second button's text only when non-empty. The callback is kept in a
     * field, not in the Bundle, so an instance the system recreates from its arguments has a null
     * callback, which both click handlers tolerate.
     */
    public static PermissionDialog newInstance(String refuseHint,PermissionDialog.ResultCallback resultCallback,String... permission) {
        PermissionDialog dialog = new PermissionDialog();
        Bundle bundle = new Bundle();
        ArrayList<String> permissionList = new ArrayList<>();
        Collections.addAll(permissionList, permission);
        bundle.putStringArrayList(PermissionDialog.PARAMS_PERMISSION, permissionList);
        bundle.putString(PermissionDialog.PARAMS_REFUSE_HINT,refuseHint);
        dialog.setArguments(bundle);
        dialog.setMargin(40);
        dialog.setOutCancel(false);
        dialog.resultCallback = resultCallback;
        return dialog;
    }
    public static PermissionDialog newInstance(PermissionDialog.ResultCallback resultCallback, String... permission) {
        // An empty hint leaves the second button with the text from the layout.
        return newInstance("",resultCallback,permission);
    }

    private final static String PARAMS_PERMISSION = "PermissionDialog.PARAMS_PERMISSION";
    private final static String PARAMS_REFUSE_HINT = "PermissionDialog.PARAMS_REFUSE_HINT";

    // 应用名在类加载时取得
    private final static String STRING_TITLE = "为了更好地为您服务，"
            + AppUtils.getAppName(SearchSdk.getInstance().getContext())
            + "向您申请以下权限和信息:";
    /**
     * Each line starts with a newline so it can be appended straight after the title, in the order
     * the permissions were passed.
     */
    private final static String STRING_PERMISSION_CAMERA = "\n· 相机：用于拍摄照片";
    private final static String STRING_PERMISSION_ALBUM = "\n· 存储权限：用于搜题和上传图片";
    private final static String STRING_PERMISSION_PHONE_STATE = "\n· 设备信息：用于记录您的拍搜历史";
    private final static String STRING_PERMISSION_OTHER = "\n个人信息，我们会严格依照法律要求，采取安全措施保护您的隐私。";

    private PermissionDialog.ResultCallback resultCallback;

    private List<String> permissions;

    @Override
    public int getLayoutId() {
        return R.layout.base_dialog_permission;
    }

    @Override
    public void bindViews(ViewFinder vf, BaseDialogFragment fragment) {
        // Arguments are set only by newInstance, so the dialog must be created through it.
        permissions = getArguments().getStringArrayList(PARAMS_PERMISSION);
        String refuseHint = getArguments().getString(PARAMS_REFUSE_HINT);
        TextView tvPermissionHint = vf.findView(R.id.viewPermissionHint);

        TextView viewEnterBtn = vf.findView(R.id.viewEnterBtn);
        TextView viewEnterEsc = vf.findView(R.id.viewEnterEsc);
        MaxHeightScrollView maxScrollView = vf.findView(R.id.viewPermissionHintWrapper);
        // Caps the hint area at half the screen height, for example 1000 px on a 2000 px tall
        // screen; longer text scrolls inside it.
        maxScrollView.setMaxHeight((int) (ScreenUtils.getScreenHeight(SearchSdk.getInstance().getContext()) * 0.5));
        String message = buildPermissionMessage(permissions);
        if (!TextUtils.isEmpty(refuseHint)){
            viewEnterEsc.setText(refuseHint);
        }
        tvPermissionHint.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvPermissionHint.setText(message);

        viewEnterBtn.setOnClickListener(v -> {
            // dismissAllowingStateLoss still dismisses after the host has saved its state, where a
            // plain dismiss would throw; the callback runs only after the dismissal.
            dismissAllowingStateLoss();
            if (resultCallback != null) {
                resultCallback.onResult(0);
            }
        });

        viewEnterEsc.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (resultCallback != null) {
                resultCallback.onResult(1);
            }
        });
    }

    /**
     * Only CAMERA, WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE add a line; any other name is
     * skipped, and a repeated name adds its line again. For [CAMERA, RECORD_AUDIO] the text is the
     * title, the camera line and the closing line; an empty list still gives the title and closing
     * line.
     */
    private String buildPermissionMessage(List<String> permissionList) {
        StringBuilder builder = new StringBuilder();
        builder.append(STRING_TITLE);
        for (String item : permissionList) {
            if (android.Manifest.permission.CAMERA.equals(item)) {
                builder.append(STRING_PERMISSION_CAMERA);
                continue;
            }
            if (android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(item)) {
                builder.append(STRING_PERMISSION_ALBUM);
                continue;
            }
            if (android.Manifest.permission.READ_PHONE_STATE.equals(item)) {
                builder.append(STRING_PERMISSION_PHONE_STATE);
                continue;
            }
        }

        builder.append(STRING_PERMISSION_OTHER);
        return builder.toString();
    }

}
