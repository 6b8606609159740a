/*
 * Full-screen activity that hosts a TakePhotoFragment and is started through action, which passes
 * a debug flag and a uid as extras. onCreate reads those extras, initialises the SearchSdk
 * singleton with them and makes the status bar transparent. The camera work itself lives in the
 * fragment, and activity results are forwarded to it.
 */
package com.ixsatra.search.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixsatra.search.R;
import com.ixsatra.search.SearchSdk;
import com.ixsatra.search.base.StatusBarUtils;
import com.ixsatra.search.base.WakeLockActivity;
import com.ixsatra.search.base.kLog.api.KLog;

public class TakePhotoActivity extends WakeLockActivity {
    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a non-activity Context such as the
     * application context. The extra keys "isDebug" and "uid" must match the ones read in
     * onCreate.
     */
    public static void action(Context context, boolean isDebug, String uid) {
        context.startActivity(new Intent(context, TakePhotoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("isDebug", isDebug)
                .putExtra("uid", uid));
    }

    private TakePhotoFragment mFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.ps_act_dyna_take_photo;
    }

    @Override
    protected void initView() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // onActivityResult dereferences mFragment, so it relies on initView having run first.
        mFragment = TakePhotoFragment.newInstance();
        fragmentTransaction.add(R.id.fl_root, mFragment);
        // commitAllowingStateLoss commits even after the activity state has been saved, where a
        // plain commit would throw IllegalStateException.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment in turn passes the result to its camera logic.
        mFragment.onActivityResult(requestCode, resultCode, data);
        KLog.info("TakePhotoActivity onActivityResult");
    }

    /**
     * The empty override does not call super, so nothing, including fragment state, is written to
     * outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when the extra is absent; uid is null when absent and is passed to
        // init as is.
        boolean isDebug = getIntent().getBooleanExtra("isDebug", false);
        String uid = getIntent().getStringExtra("uid");
        KLog.info("TakePhotoActivity isDebug:" + isDebug + " uid:" + uid);
        SearchSdk.getInstance().init(getApplicationContext(), isDebug, uid);
        StatusBarUtils.makeStatusBarTransparent(this);
        StatusBarUtils.setStatusBarDarkMode(getWindow(), false);
    }

}
