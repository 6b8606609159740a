/*
 * Requests runtime permissions through a fragment with no view and delivers the answers as an
 * Observable. Nothing happens until subscription. Each subscription adds its own RequestFragment
 * that holds that subscriber's emitter. The fragment asks the system in onCreate, emits results in
 * the order the system returns them, and then removes itself.
 */
package com.ixsatra.search.base.permission;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixsatra.search.base.kLog.api.KLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Asks the system for permissions through a view-less fragment added to the activity, and emits
 * one PermissionGrant per permission from the result, then completes.
 */
public class PermissionRequest {
    private static final String TAG = "PermissionRequest.Fragment";
    /**
     * Only results with this code are handled; any other result reaching the fragment is ignored.
     */
    private static final int REQUEST_CODE = 0x42;

    private final FragmentActivity activity;

    public PermissionRequest(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<PermissionGrant> request(String... permissions) {
        return Observable.create(emitter -> {
            // The fragment is added through a transaction, so onCreate and the system request come
            // later on the main thread, not inside subscribe.
            RequestFragment fragment = new RequestFragment();
            Bundle args = new Bundle();
            args.putStringArray(RequestFragment.ARG_PERMISSIONS, permissions);
            fragment.setArguments(args);
            // The emitter is a plain field and not in the arguments, so a fragment recreated by
            // the system has none, which onCreate checks.
            fragment.emitter = emitter;
            activity.getSupportFragmentManager().beginTransaction()
                    .add(fragment, TAG)
                    .commitAllowingStateLoss();
        });
    }

    /**
     * Sends the request once attached and removes itself when the answer came.
     */
    public static class RequestFragment extends Fragment {
        static final String ARG_PERMISSIONS = "permissions";
        ObservableEmitter<PermissionGrant> emitter;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (emitter == null) {
                // Recreated by the system: nobody waits for this answer any more.
                removeSelf();
                return;
            }
            // The arguments were set before the fragment was added, so they are present here.
            requestPermissions(getArguments().getStringArray(ARG_PERMISSIONS), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            KLog.info("PermissionRequest result for " + permissions.length + " permissions");
            for (int i = 0; i < permissions.length; i++) {
                // A permission with no matching entry in grantResults counts as denied.
                boolean granted = i < grantResults.length
                        && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                // The rationale is only asked for denied permissions, so a granted one always has
                // refused false.
                boolean refused = !granted && shouldShowRequestPermissionRationale(permissions[i]);
                // A disposed subscriber receives nothing, but the loop still runs and the fragment
                // is still removed.
                if (emitter != null && !emitter.isDisposed()) {
                    emitter.onNext(new PermissionGrant(permissions[i], granted, refused));
                }
            }
            if (emitter != null && !emitter.isDisposed()) {
                emitter.onComplete();
            }
            // With the emitter cleared, any later result for this fragment emits nothing.
            emitter = null;
            removeSelf();
        }

        private void removeSelf() {
            // getParentFragmentManager throws when the fragment is not attached, so removal is
            // skipped then.
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
