/*
 * Checks both ways a uni-app page opens the photo search: SearchModule.startSearch with a JSON
 * options object and a callback, and the UTS function startSearchByJs, which starts from the
 * activity registered with UTSAndroid. Each test builds a plain Robolectric activity as the host
 * page and reads the intent that page started to see which screen opened and with what extras. The
 * SDK singleton's debug flag and uid are checked only after the camera screen has been built from
 * that intent and run its setup.
 */
package com.ixsatra.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ixsatra.plugin.SearchModule;
import com.ixsatra.search.base.base_http.util.DeviceIdUtils;
import com.ixsatra.search.ui.TakePhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.common.UniDestroyableModule;
import io.dcloud.uts.UTSAndroid;
import uts.sdk.modules.innovateSearch.IndexKt;

/**
 * The uni-app page opens the photo search through SearchModule or the UTS function.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSearchTest {

    @Test
    public void startSearchOpensTheCameraScreenAndSetsUpTheSdk() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        SearchModule module = new SearchModule();
        // The module starts the camera screen from the activity in this instance, which is why the
        // started intent is read back from the page's shadow.
        module.mUniSDKInstance = new UniDestroyableModule.Instance(page);
        JSONObject options = new JSONObject();
        options.put("isDebug", true);
        options.put("uid", "start-uid");
        List<Object> answers = new ArrayList<>();

        // Every value handed to the callback lands in the list, so this call's answer sits at
        // index 0 and the later call's at index 1.
        module.startSearch(options, answers::add);

        assertEquals("启动拍搜界面成功", answers.get(0));
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(TakePhotoActivity.class.getName(), opened.getComponent().getClassName());
        // Building the camera screen from the intent runs its setup before the SDK singleton is
        // read.
        Robolectric.buildActivity(TakePhotoActivity.class, opened).setup();
        assertTrue(SearchSdk.getInstance().isDebug());
        assertEquals("start-uid", SearchSdk.getInstance().getUid());
        // The device id signs every request: an MD5 in hex, never empty.
        assertTrue(DeviceIdUtils.getDeviceId(page).matches("[0-9a-f]{32}"));

        // A page that leaves isDebug out opens it as a release run.
        JSONObject uidOnly = new JSONObject();
        uidOnly.put("uid", "start-uid");
        // getNextStartedActivity already took the first intent off the queue, so the one read next
        // comes from this call.
        module.startSearch(uidOnly, answers::add);
        assertEquals("启动拍搜界面成功", answers.get(1));
        // The default of true means the check passes only when the extra is present and false.
        assertFalse(shadowOf(page).getNextStartedActivity().getBooleanExtra("isDebug", true));
    }

    @Test
    public void startSearchByJsOpensTheCameraScreenFromTheUniActivity() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // startSearchByJs starts from the registered uni activity, so the intent is read from this
        // page.
        UTSAndroid.setUniActivity(page);

        IndexKt.startSearchByJs(false, "js-uid");

        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(TakePhotoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("js-uid", opened.getStringExtra("uid"));
    }
}
