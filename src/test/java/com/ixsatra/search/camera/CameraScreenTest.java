/*
 * Drives TakePhotoActivity through Robolectric with one back-facing camera registered in setUp,
 * covering the camera-permission explanation and the system's answer, the preview surface, the
 * shutter, the lamp, tap-to-focus and leaving the screen. Helpers open the screen from a host
 * activity, confirm the PermissionDialog and feed onRequestPermissionsResult, hand the preview
 * view a SurfaceTexture, and reach the Camera through the preview view's listener field. The
 * LumaYuvImage shadow turns the shutter's preview frame into a real JPEG, so the crop screen's
 * picture can be measured. setUp and tearDown reset process-wide state so each test starts the
 * same way: the Rx io scheduler, the camera list, the click guard's static time and the stored
 * refusals.
 */
package com.ixsatra.search.camera;

import static com.ixsatra.search.SearchTestSupport.croppedPictureBounds;
import static com.ixsatra.search.SearchTestSupport.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixsatra.search.R;
import com.ixsatra.search.adapter.MaxHeightScrollView;
import com.ixsatra.search.base.dialog.ListenerDialog;
import com.ixsatra.search.logic.BaseCameraLogic;
import com.ixsatra.search.camera.view.PreviewTextureView;
import com.ixsatra.search.permission.PermissionRequester;
import com.ixsatra.search.permission.PermissionResult;
import com.ixsatra.search.ui.TakePhotoActivity;
import com.ixsatra.search.ui.TakePhotoFragment;
import com.ixsatra.search.utils.FastClickUtil;
import com.ixsatra.search.view.FocusView;
import com.ixsatra.search.view.LampLightView;
import com.ixsatra.search.view.TakeTipsView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The camera screen as the host opens it, on Robolectric's camera1 device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraScreenTest.LumaYuvImage.class)
public class CameraScreenTest {
    /**
     * Robolectric has no YuvImage.compressToJpeg (it returns false): this one encodes the NV21
     * frame's luma plane as a grey JPEG.
     */
    @Implements(YuvImage.class)
    public static class LumaYuvImage {
        /**
         * The YuvImage being shadowed, whose NV21 data and width the method reads.
         */
        @RealObject
        private YuvImage real;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
            // One ARGB pixel per point of the requested rect, stored row by row.
            int[] pixels = new int[rect.width() * rect.height()];
            for (int y = 0; y < rect.height(); y++) {
                for (int x = 0; x < rect.width(); x++) {
                    // In NV21 the first width*height bytes are the Y plane, one byte per pixel, so
                    // a row's stride is the image width; & 0xff turns the signed byte into 0..255.
                    int luma = real.getYuvData()[(rect.top + y) * real.getWidth() + rect.left + x] & 0xff;
                    // The same luma goes into red, green and blue under full alpha, which gives
                    // grey; a byte of 120 becomes 0xff787878.
                    pixels[y * rect.width() + x] = 0xff000000 | luma << 16 | luma << 8 | luma;
                }
            }
            // The result is whether Bitmap.compress wrote the JPEG, which is what compressToJpeg
            // reports.
            return Bitmap.createBitmap(pixels, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
    }

    /**
     * open() sets this to the screen it builds, and tests drive pause, stop, restart and destroy
     * through it.
     */
    private ActivityController<TakePhotoActivity> controller;

    @Before
    public void setUp() {
        // Camera id 0 is a back camera with a sensor turned by 90 degrees, which is why the
        // shutter's picture comes out portrait and tapped points are rotated into camera
        // coordinates.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // The trampoline runs work sent to Schedulers.io on the calling thread, so the screen's
        // background work finishes before the test's next line.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Process-wide state that earlier tests of this JVM leave behind.
        ReflectionHelpers.setStaticField(FastClickUtil.class, "lastClickTime", -1000L);
    }

    @After
    public void tearDown() {
        // Undoes the io scheduler handler set in setUp.
        RxJavaPlugins.reset();
        // Clears the registered cameras so the next setUp registers id 0 afresh.
        ShadowCamera.clearCameraInfo();
        // The remembered refusals live in static preferences that outlast the test's application.
        ((SharedPreferences) ReflectionHelpers.getStaticField(PermissionRequester.class, "prefs"))
                .edit().clear().commit();
    }

    @Test
    public void confirmingAndGrantingStartsThePreview() {
        TakePhotoActivity screen = open();
        // The back key leaves the choice with the explanation's buttons.
        Dialog explanation = ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("PermissionDialog")).requireDialog();
        explanation.onBackPressed();
        // Runs anything the back key posted to the main looper before the dialog's state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(explanation.isShowing());
        // A lower cap on the explanation's text takes effect on the shown dialog.
        MaxHeightScrollView hint = dialog(screen, "PermissionDialog").findViewById(R.id.viewPermissionHintWrapper);
        // Half the laid-out height; the assertion also requires cap > 0, so a view with zero
        // height cannot pass it.
        int cap = hint.getHeight() / 2;
        hint.setMaxHeight(cap);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cap > 0 && hint.getHeight() == cap);
        confirmDialogAndAnswer(screen, PackageManager.PERMISSION_GRANTED);
        surfaceReady(screen);
        assertTrue(shadowOf(camera(screen)).isPreviewing());
    }

    @Test
    public void refusingClosesWithToastAndRefusedForGoodOffersTheSettings() {
        TakePhotoActivity screen = open();
        // A refusal shows the toast and finishes the screen.
        confirmDialogAndAnswer(screen, PackageManager.PERMISSION_DENIED);
        assertEquals("未授予相机权限，功能使用受限。请到手机「设置」中开启", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // The system no longer asks: the next opening offers the app's settings instead.
        TakePhotoActivity again = open();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("PermissionDialog"));
        // The popup's first button opens the app's details page in the system settings.
        dialog(again, "QZAlertPopView").findViewById(R.id.base_core_qz_btn_1).performClick();
        Intent settings = shadowOf(again).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + again.getPackageName(), settings.getDataString());
    }

    @Test
    public void refusalTheSystemMayAskAgainForShowsTheExplanationAgain() {
        // With the rationale flag set, the system may still ask for the camera, so the next
        // opening shows the explanation again instead of the settings popup.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        confirmDialogAndAnswer(open(), PackageManager.PERMISSION_DENIED);

        TakePhotoActivity again = open();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("QZAlertPopView"));
        // This helper finds the PermissionDialog by tag and asserts a CAMERA request, so it passes
        // only if the explanation came back.
        confirmDialogAndAnswer(again, PackageManager.PERMISSION_DENIED);
    }

    @Test
    public void aRequesterAskingAgainWeighsOnlyTheNewPermissions() {
        open();
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A second requester on its own activity shares the stored refusals with the screen's one.
        PermissionRequester requester = new PermissionRequester(page);
        List<PermissionResult> results = new ArrayList<>();
        requester.request(Manifest.permission.CAMERA).subscribe(results::add);
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("PermissionDialog")).requireView()
                .findViewById(R.id.viewEnterEsc).performClick();
        // viewEnterEsc turns the explanation down, and the requester reports the camera as
        // refused.
        assertTrue(results.get(0).isRefused());

        // Storage is granted beforehand, so the second request answers at once without a dialog,
        // which is why results.get(1) is read without idling; the earlier camera refusal does not
        // turn this answer into a refusal.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        requester.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(results::add);
        assertTrue(results.get(1).isGranted());
    }

    @Test
    public void listenerDialogKeepsTheListenerItIsGiven() {
        // An array, so the lambda can change the count.
        int[] cancels = {0};
        ListenerDialog dialog = new ListenerDialog(open(), 0);
        dialog.setOnCancelListener(d -> cancels[0]++);
        // A listener held only through a weak reference could be collected here, which would leave
        // the count at 0.
        System.gc();
        dialog.cancel();
        // The cancel reaches the listener through the main looper, so the looper must run first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cancels[0]);
    }

    @Test
    public void shutterSavesTheFrameAsJpegAndOpensTheCropScreen() {
        TakePhotoActivity screen = openGranted();
        assertEquals("请平行拍摄试题", find(screen.getWindow().getDecorView(), TakeTipsView.class).getText().toString());
        Camera camera = camera(screen);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame is a full Y plane plus an interleaved VU plane at quarter size; for
        // example 640 x 480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Every byte is 120, so the frame is a flat grey.
        Arrays.fill(frame, (byte) 120);

        // Moves the main looper clock 2 s on, so the first tap does not fall within the 1.5 s
        // window checked below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The tap dispatches a down and an up at 10,10 inside the button and then idles 100 ms.
        tap(screen.findViewById(R.id.btn_shutter), 10, 10);
        // Delivers one frame to the preview callback the shutter set.
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();

        // The helper asserts that the crop screen was started, then decodes only the bounds of its
        // picture.
        BitmapFactory.Options bounds = croppedPictureBounds(screen);
        assertEquals("image/jpeg", bounds.outMimeType);
        // The landscape camera frame is turned upright for the portrait screen.
        assertTrue(bounds.outHeight > bounds.outWidth);

        // A second tap within 1.5 s (but past the bar's own 0.5 s guard) asks for no frame.
        camera.setPreviewCallback(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        tap(screen.findViewById(R.id.btn_shutter), 10, 10);
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
        // The first intent was already taken by croppedPictureBounds, so null here means the
        // second tap started nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The camera rests while the crop screen covers this one and runs again on the way back.
        controller.pause().stop();
        assertTrue(shadowOf(camera).isReleased());
        controller.restart().start().resume();
        // The camera is read again because the preview view holds the camera it opened on resume.
        Camera resumed = camera(screen);
        assertTrue(shadowOf(resumed).isPreviewing());
        // Un-pausing a running camera keeps it.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // setPaused(false) on a camera that is already running must not release it.
            if (f instanceof TakePhotoFragment) ((BaseCameraLogic) ReflectionHelpers.getField(f, "presenter")).setPaused(false);
        }
        assertFalse(shadowOf(resumed).isReleased());
    }

    @Test
    public void lampTogglesIconAndTorch() {
        TakePhotoActivity screen = openGranted();
        Camera camera = camera(screen);
        Camera.Parameters parameters = camera.getParameters();
        // The torch mode has to be among the supported modes for the lamp to use it; writing the
        // parameters back installs them on the camera.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        ImageView lamp = screen.findViewById(R.id.lamplight);

        lamp.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // getCreatedFromResId shows which drawable resource the icon was built from.
        assertEquals(R.drawable.iv_light_on, shadowOf(lamp.getDrawable()).getCreatedFromResId());
        lamp.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.iv_light_off, shadowOf(lamp.getDrawable()).getCreatedFromResId());

        // The endless blink stops when it is hidden.
        LampLightView lampView = find(screen.getWindow().getDecorView(), LampLightView.class);
        lampView.setBlinkVisible(true);
        // The blink is the animator set held in lampView's blinkSet field.
        Animator blink = ReflectionHelpers.getField(lampView, "blinkSet");
        assertTrue(blink.isStarted());
        lampView.setBlinkVisible(false);
        assertFalse(blink.isStarted());
    }

    @Test
    public void tapFocusesThereWithTheRing() {
        TakePhotoActivity screen = openGranted();
        Camera camera = camera(screen);
        Camera.Parameters parameters = camera.getParameters();
        // Allowing one focus area and one metering area lets the screen set both lists, which the
        // assertions read back.
        shadowOf(parameters).setMaxNumFocusAreas(1);
        shadowOf(parameters).setMaxNumMeteringAreas(1);
        camera.setParameters(parameters);
        View cameraView = find(screen.getWindow().getDecorView(), CameraView.class);

        // The middle of the upper left quarter: the camera's frame is turned by 90 degrees.
        tap(cameraView, cameraView.getWidth() / 4f, cameraView.getHeight() / 4f);

        // On the camera's -1000..1000 scale the quarter point is -500,-500 in view terms; turned
        // by 90 degrees it becomes x -500 and y 500, and the focus area is a box 200 wide around
        // it.
        assertEquals(new Rect(-600, 400, -400, 600), camera.getParameters().getFocusAreas().get(0).rect);
        FocusView ring = find(cameraView, FocusView.class);
        // The ring is centred on the tap, so its translation is the tap point minus half its size;
        // the 0.5 tolerance allows for rounding.
        assertEquals(cameraView.getWidth() / 4f - ring.getWidth() / 2f, ring.getTranslationX(), 0.5f);
        assertEquals(cameraView.getHeight() / 4f - ring.getHeight() / 2f, ring.getTranslationY(), 0.5f);
        // The metering area has the same centre but is 300 wide.
        assertEquals(new Rect(-650, 350, -350, 650), camera.getParameters().getMeteringAreas().get(0).rect);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }

    @Test
    public void closeButtonFinishesAndLeavingReleasesTheCamera() {
        TakePhotoActivity screen = openGranted();
        Camera camera = camera(screen);
        screen.findViewById(R.id.btn_close).performClick();
        assertTrue(screen.isFinishing());
        // The camera is released only after the full pause, stop and destroy sequence.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    /**
     * Builds a host page, calls action with debug off and a uid, and builds the screen from the
     * intent it started; the idle lets posted startup work, such as the permission explanation,
     * appear.
     */
    private TakePhotoActivity open() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        TakePhotoActivity.action(page, false, "camera-uid");
        controller = Robolectric.buildActivity(TakePhotoActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private TakePhotoActivity openGranted() {
        // Because the camera is granted before opening, the test skips the explanation and hands
        // the preview its surface straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TakePhotoActivity screen = open();
        surfaceReady(screen);
        return screen;
    }

    /** Confirms the explanation and gives the system's answer to the request that follows. */
    private static void confirmDialogAndAnswer(TakePhotoActivity screen, int answer) {
        // viewEnterBtn accepts the explanation; the idle lets the screen make its system request.
        dialog(screen, "PermissionDialog").findViewById(R.id.viewEnterBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // The shadow application is granted too, so later permission checks agree with the
            // answer given.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // The recorded request code is passed back so the screen matches the answer to its own
        // request.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View dialog(TakePhotoActivity screen, String tag) {
        // A missing fragment makes the cast yield null and the call throw, so a dialog that is
        // absent fails the test.
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    /** The system hands the preview view its surface. */
    private static void surfaceReady(Activity screen) {
        ViewGroup layout = screen.findViewById(R.id.take_photo_layout);
        ((PreviewTextureView) layout.getChildAt(0)).onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
    }

    private static Camera camera(Activity screen) {
        ViewGroup layout = screen.findViewById(R.id.take_photo_layout);
        // The Camera sits in the camera field of the preview view's listener, and it changes
        // whenever the camera is reopened.
        Object wrapper = ReflectionHelpers.getField(layout.getChildAt(0), "listener");
        return ReflectionHelpers.getField(wrapper, "camera");
    }

    private static void tap(View view, float x, float y) {
        // Both events share the same down time and the up comes 10 ms later; idling 100 ms
        // afterwards lets the click handlers posted by the tap run.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
