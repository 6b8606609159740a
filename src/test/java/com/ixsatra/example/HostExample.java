package com.ixsatra.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ixsatra.plugin.SearchModule;
import com.ixsatra.search.SearchSdk;
import com.ixsatra.search.ui.TakePhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.dcloud.feature.uniapp.common.UniDestroyableModule;
import io.dcloud.uts.UTSAndroid;
import uts.sdk.modules.innovateSearch.IndexKt;

/**
 * Plays the uni-app host's part under Robolectric: a page opens the photo search, first through
 * SearchModule.startSearch, then through the UTS function startSearchByJs.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        SearchModule module = new SearchModule();
        module.mUniSDKInstance = new UniDestroyableModule.Instance(page);
        JSONObject options = new JSONObject();
        options.put("isDebug", true);
        options.put("uid", "demo-user");
        module.startSearch(options, data -> System.out.println("callback: " + data));
        open(page);

        UTSAndroid.setUniActivity(page);
        IndexKt.startSearchByJs(false, "demo-user-js");
        open(page);
    }

    private static void open(Activity page) {
        Intent intent = shadowOf(page).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
        System.out.println("opened: " + intent.getComponent().getClassName() + " (finishing: "
                + screen.isFinishing() + ") extras isDebug=" + intent.getBooleanExtra("isDebug", false)
                + " uid=" + intent.getStringExtra("uid"));
        System.out.println("SearchSdk: uid=" + SearchSdk.getInstance().getUid()
                + " debug=" + SearchSdk.getInstance().isDebug());
    }
}
