/*
 * Runs a permission request as an RxJava chain and reduces it to one PermissionResult. request
 * wraps checkAndRequest, which first refreshes the per-permission status map through
 * checkPermissions. It stops early when everything is granted, recently refused or refused for
 * good; otherwise it shows the explanation dialog and then the system request. Each system answer
 * updates the stored refusal time, the persisted string of refused permission names and the status
 * map. RequestObserver then calls buildResult, which saves that string if it changed and picks the
 * code and message from the same map, checking the cases in the same order as checkAndRequest.
 */
package com.ixsatra.search.permission;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.ixsatra.search.SearchSdk;
import com.ixsatra.search.base.dialog.QZAlertPopView;
import com.ixsatra.search.base.kLog.api.KLog;
import com.ixsatra.search.base.permission.PermissionGrant;
import com.ixsatra.search.base.permission.PermissionRequest;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class PermissionRequester {
    /**
     * Initialized once, when the class is first loaded, so the SDK context must be available by
     * then; it holds the refused-name string and one refusal time per permission.
     */
    private static SharedPreferences prefs = SearchSdk.getInstance().getContext()
            .getSharedPreferences("demo", Context.MODE_PRIVATE);
    /**
     * Concatenated names of refused permissions, loaded from prefs in checkPermissions and edited
     * by updateRationale; a permission counts as refused for good only if its name appears in
     * here.
     */
    private String rationale;
    private FragmentActivity activity;
    //权限，状态信息
    private Map<String, PermissionStatus> permissions = new HashMap<>();
    /**
     * While false, the explanation dialog runs before the system request and buildResult may open
     * the settings dialog.
     */
    private boolean dialogShown = false;
    //拒绝原因
    private boolean rationaleChanged = false;
    //检测拒绝原因
    private boolean needsCheck = false;

    public PermissionRequester(FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
    }

    //检测每个权限的授权状态
    private void checkPermissions(FragmentActivity activity, String[] permissions) {
        // Marks the first denied permission, so the refused-name string is read from prefs once
        // per check and before its first use in the forbidden test below.
        boolean foundDenied = false;
        // Only this request's permissions count.
        this.permissions.clear();
        for (String permission : permissions) {
            PermissionStatus status = new PermissionStatus(permission);
            boolean granted = PermissionUtils.hasPermission(activity, permission);
            status.setGranted(granted);
            if (!granted) {
                if (!foundDenied) {
                    //被拒绝过的 权限
                    rationale = prefs.getString("y_permission_refuse_rationale", "");
                }
                // A permission that was never refused has no stored time and reads as 0.
                status.setLastRefuseTime(prefs.getLong(refuseTimeKey(permission), 0));
                //不允许提示 且 被拒绝过的 权限
                boolean forbidden = !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) && rationale.contains(permission);
                // Example: android.permission.CAMERA already in the string and no system rationale
                // gives true; either condition alone gives false.
                status.setForeverRefuse(forbidden);
                foundDenied = true;
            }
            //保存权限申请状态
            this.permissions.put(permission, status);
        }
    }

    /**
     * Nothing runs until subscription; the subscriber then gets a single PermissionResult followed
     * by completion, unless it disposes first.
     */
    public Observable<PermissionResult> request(String... permissions) {
        return Observable.create(emitter -> {
            // The observer holds this requester, so buildResult reads the status map that
            // checkAndRequest fills for this same call.
            final RequestObserver requestObserver = new RequestObserver(PermissionRequester.this, emitter);
            //流程开始
            checkAndRequest(activity, permissions).subscribe(requestObserver);
        });
    }

    /**
     * 保存所有被拒绝且不再提示的权限
     */
    private void updateRationale(PermissionGrant result) {
        // Adds or removes result.name in the refused-name string according to the granted and
        // refused flags, and sets rationaleChanged so buildResult persists it. Example: an empty
        // string plus a CAMERA result with both flags false gives CAMERA, and a later granted
        // CAMERA result removes it again.
        if (!result.granted) {
            if (!result.refused) {//被拒绝的
                if (TextUtils.isEmpty(rationale)) {
                    rationale = result.name;
                    rationaleChanged = true;
                } else {
                    // Appends only when the name is absent, so repeating the same refusal leaves
                    // both the string and the changed flag untouched.
                    if (!rationale.contains(result.name)) {
                        rationale += result.name;
                        rationaleChanged = true;
                    }
                }
            } else {//再提示时
                // Strips the name only when the string is non-empty and contains it, so names that
                // were never stored do not set rationaleChanged.
                if (!(TextUtils.isEmpty(rationale) || !rationale.contains(result.name))) {
                    rationale = rationale.replaceAll(result.name, "");
                    rationaleChanged = true;
                }
            }
        } else {
            //这种情况，申请的权限有允许的，也有被拒绝的，现在再申请，拒绝又允许
            if (!TextUtils.isEmpty(rationale) && rationale.contains(result.name)) {
                rationale = rationale.replaceAll(result.name, "");
                rationaleChanged = true;
            }
        }
    }

    //检测拒绝原因
    private boolean needsRationale() {
        // Without needsCheck, recent refusals are ignored, and both checkAndRequest and
        // buildResult fall through to the later checks.
        if (!needsCheck) {
            return false;
        }
        for (PermissionStatus status : permissions.values()) {
            if (status.isRecentlyRefused()) {
                return true;
            }
        }
        return false;
    }

    PermissionResult buildResult(Throwable error) {
        // Synchronous commit before the result is built, so the next checkPermissions reads the
        // updated string.
        if (rationaleChanged) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("y_permission_refuse_rationale", rationale);
            editor.commit();
        }
        PermissionResult result = null;
        // The checks run in the same order as in checkAndRequest, so the message matches the
        // exception that ended the chain; code 0 means all granted and 1 means anything else.
        if (allGranted()) {
            //允许使用
            result = new PermissionResult(0, "");
        } else if (needsRationale()) {
            //检测拒绝原因
            result = new PermissionResult(1, PermissionMessages.buildRecentRefuseMessage(this.permissions));
        } else if (anyForbidden()) {
            // The settings dialog opens only while dialogShown is false; the result carries the
            // denied message either way.
            if (!dialogShown) {
                showSettingsDialog(activity);
            }
            result = new PermissionResult(1, PermissionMessages.buildDeniedMessage(this.permissions));
        } else if (error != null) {
            result = new PermissionResult(1, error.getMessage());
        } else {
            result = new PermissionResult(1, PermissionMessages.buildNotGrantedMessage(this.permissions));
        }
        result.setPermissionStatusMap(permissions);
        return result;
    }

    //提示说明
    private Observable<Object> showRationaleDialog(FragmentActivity activity, String... permissions) {
        // Emits only when the dialog reports back: 0 lets the chain continue to the system
        // request, and any other value ends it with a PermissionException.
        return Observable.create(emitter -> {
            PermissionDialog dialog = PermissionDialog.newInstance(result -> {
                if (result == 0) {
                    if (!EmitterUtils.isEmitterDisposed(emitter)) {
                        emitter.onNext("");
                        emitter.onComplete();
                    }
                } else {
                    // Declining the explanation stores a refusal time for each permission still
                    // not held, and the next check reads that time into the statuses.
                    for (String permission : permissions) {
                        if (!PermissionUtils.hasPermission(activity, permission)) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putLong(refuseTimeKey(permission), System.currentTimeMillis());
                            editor.commit();
                        }
                    }
                    if (!EmitterUtils.isEmitterDisposed(emitter)) {
                        //没允许权限
                        emitter.onError(new PermissionException(PermissionMessages.buildNotGrantedMessage(this.permissions)));
                    }
                }
            }, permissions);
            dialog.show(activity.getSupportFragmentManager());
        });
    }

    /**
     * An empty status map counts as all granted, so a request with no permissions completes with
     * code 0.
     */
    private boolean allGranted() {
        for (PermissionStatus status : permissions.values()) {
            if (!status.isAllowed()) {
                return false;
            }
        }
        return true;
    }

    private Observable<Object> checkAndRequest(FragmentActivity activity, String[] permissions) {
        // Only the last branch emits a value, so only it reaches the flatMaps; completion or an
        // error skips them and goes straight to RequestObserver.
        return Observable.create(emitter -> {
            //检测权限
            checkPermissions(activity, permissions);
            if (allGranted()) {
                //流程结束
                if (!EmitterUtils.isEmitterDisposed(emitter)) {
                    emitter.onComplete();
                }
            } else if (this.needsRationale()) {
                //显示原因
                if (!EmitterUtils.isEmitterDisposed(emitter)) {
                    emitter.onError(new PermissionException(PermissionMessages.buildRecentRefuseMessage(this.permissions)));
                }
            } else if (this.anyForbidden()) {//权限，无法提示
                if (!EmitterUtils.isEmitterDisposed(emitter)) {
                    emitter.onError(new PermissionException(PermissionMessages.buildDeniedMessage(this.permissions)));
                }
            } else {
                if (!EmitterUtils.isEmitterDisposed(emitter)) {
                    //下一步
                    emitter.onNext(0);
                    emitter.onComplete();
                }
            }
        }).flatMap(v -> {//权限说明，提前显示
            // Once dialogShown is true the explanation is skipped, and a placeholder value passes
            // straight to the request step.
            if (!dialogShown) {
                KLog.log("");
                return showRationaleDialog(activity, permissions);
            } else {
                return Observable.just("");
            }
        }).flatMap(v -> {
            //发起系统权限请求
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                // Thrown inside flatMap, this becomes onError, so RequestObserver still builds a
                // result, here with an empty error message.
                throw new IllegalStateException("");
            }
            KLog.log("");
            // Each PermissionGrant is mapped as it arrives; a refusal stores the current time
            // under that permission's key before the refused-name string and the status map are
            // updated.
            return new PermissionRequest(activity).request(permissions).map(result -> {
                //失败后，记录拒绝时间
                if (!result.granted) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong(refuseTimeKey(result.name), System.currentTimeMillis());
                    editor.commit();
                }
                //提示原因被拒绝的权限集合
                updateRationale(result);
                // checkPermissions put every requested name in the map; a name outside it throws
                // here and reaches RequestObserver as an error.
                Objects.requireNonNull(this.permissions.get(result.name)).setGrantedByResult(result.granted);
                return result;
            });
        });
    }

    //显示权限被拒，跳去设置授权
    private void showSettingsDialog(FragmentActivity activity) {
        // A finishing or destroyed activity cannot host the dialog, so the result is still
        // returned but no dialog appears.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        QZAlertPopView.newInstance(result -> {
            // A callback value of 1 opens this app's details page in system settings, addressed by
            // its package name.
            if (result == 1) {
                final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        }).setTitle(PermissionMessages.buildDeniedMessage(permissions)).setButtons("取消", "去设置").show(activity.getSupportFragmentManager());
    }

    //权限被拒
    private boolean anyForbidden() {
        for (PermissionStatus status : permissions.values()) {
            if (status.isForeverRefused()) {
                return true;
            }
        }
        return false;
    }

    private String refuseTimeKey(String permission) {
        // Example key: y_permission_refuse_time followed by android.permission.CAMERA; it is
        // written on each refusal and read back in checkPermissions.
        return "y_permission_refuse_time" + permission;
    }
}
