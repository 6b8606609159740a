/*
 * Exposes startSearch to the uni-app JavaScript side: it reads isDebug and uid from the options
 * object, opens TakePhotoActivity with them when the module's context is an Activity, and then
 * answers through the callback whether or not that screen was opened. destroy holds no cleanup.
 */
package com.ixsatra.plugin;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.ixsatra.search.base.kLog.api.KLog;
import com.ixsatra.search.ui.TakePhotoActivity;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

public class SearchModule extends UniDestroyableModule {
    @UniJSMethod(uiThread = true)
    public void startSearch(JSONObject options, JSCallback callback) {
        // getBooleanValue gives false when isDebug is absent, so a missing flag means release
        // mode, while a missing uid is passed on as null.
        boolean isDebug = options.getBooleanValue("isDebug");
        String uid = options.getString("uid");
        KLog.debug("SearchModule isDebug:" + isDebug + " uid:" + uid);
        //如果是Activity Context就用这个
        if (mUniSDKInstance.getContext() instanceof Activity) {
            //打开摄像头界面
            TakePhotoActivity.action((Activity) mUniSDKInstance.getContext(), isDebug, uid);
        }
        //回调H5
        callback.invoke("启动拍搜界面成功");
        KLog.debug("SearchModule startSearch success");
    }

    @Override
    public void destroy() {

    }
}
