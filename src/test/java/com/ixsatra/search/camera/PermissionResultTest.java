/*
 * Unit tests on PermissionResult and PermissionStatus, run without Robolectric. They check how the
 * code and message given to PermissionResult, together with its per-permission status map, decide
 * isGranted, isAvailable and shouldShowTip.
 */
package com.ixsatra.search.camera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.ixsatra.search.permission.PermissionResult;
import com.ixsatra.search.permission.PermissionStatus;

import org.junit.Test;

import java.util.Collections;

/** The permission result the camera and album buttons branch on. */
public class PermissionResultTest {

    @Test
    public void grantedResultIsAvailableAndTellsNothing() {
        // Code 0 with an empty message counts as granted.
        PermissionResult granted = new PermissionResult(0, "");
        assertTrue(granted.isGranted());
        assertTrue(granted.isAvailable());
        assertFalse(granted.shouldShowTip());
    }

    @Test
    public void refusalIsToastedUnlessRefusedForGood() {
        PermissionStatus camera = new PermissionStatus(Manifest.permission.CAMERA);
        camera.setLastRefuseTime(System.currentTimeMillis());
        // Code 1 with a message, plus a camera status refused just now.
        PermissionResult refused = new PermissionResult(1, "未授予相机权限");
        refused.setPermissionStatusMap(Collections.singletonMap(camera.getName(), camera));
        assertFalse(refused.isGranted());
        assertFalse(refused.isAvailable());
        assertTrue(refused.shouldShowTip());

        // Refused for good: the settings dialog tells it instead.
        camera.setForeverRefuse(true);
        assertFalse(refused.shouldShowTip());
        // With an empty message and no status map, a refusal shows no tip either.
        assertFalse(new PermissionResult(1, "").shouldShowTip());
    }

    @Test
    public void grantReportedByTheRequestMakesThePermissionAvailable() {
        PermissionStatus camera = new PermissionStatus(Manifest.permission.CAMERA);
        // A grant reported by the request's result is enough for isAvailable, even with no status
        // map on a refusal.
        camera.setGrantedByResult(true);
        PermissionResult result = new PermissionResult(0, "");
        result.setPermissionStatusMap(Collections.singletonMap(camera.getName(), camera));
        assertTrue(result.isAvailable());
    }
}
