/*
 * Covers PreviewImageActivity, opened from the result's header image and directly from a
 * PreviewBean intent, together with the PhotoView zoom, pan and turn rules. shown maps the
 * drawable's bounds through the image matrix to find where the picture is drawn, and assertFitted
 * checks that it fills one dimension and is centred. touch, pinch and coords build MotionEvents by
 * hand, and idle advances the paused main looper clock so delayed tap handling and animations run.
 * Single taps close the screen only after that delay, so each close check idles 500 ms first.
 */
package com.ixsatra.search.preview;

import static com.ixsatra.search.SearchTestSupport.openResult;
import static com.ixsatra.search.SearchTestSupport.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixsatra.search.R;
import com.ixsatra.search.SearchSdk;
import com.ixsatra.search.SearchTestSupport.SearchService;
import com.ixsatra.search.base.photoview.PhotoView;
import com.ixsatra.search.entity.PicSearchBean;
import com.ixsatra.search.result.PhotoSearchResultActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** The full-screen preview of the searched image, and the zoom/turn rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewScreenTest {
    @ClassRule
    public static final SearchService service = new SearchService();

    /** Where the view draws its image. */
    static RectF shown(PhotoView view) {
        // Starting from the drawable's intrinsic size, mapRect applies the current scale, turn and
        // offset, which gives the drawn rectangle in view coordinates.
        RectF r = new RectF(0, 0, view.getDrawable().getIntrinsicWidth(), view.getDrawable().getIntrinsicHeight());
        view.getImageMatrix().mapRect(r);
        return r;
    }

    static void touch(View v, int action, float x, float y) {
        // Each event uses the current uptime for both its down and event time, so the gesture
        // detectors see real gaps between calls.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void idle(long ms) {
        // idleFor advances the paused clock and runs every runnable due within that time,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The fitted image fills the view's width or height and sits in its centre. */
    static void assertFitted(PhotoView view, RectF r) {
        // A 1 px tolerance absorbs rounding; either the width or the height must match the view,
        // depending on which limits the fit.
        assertTrue(Math.abs(r.width() - view.getWidth()) < 1 || Math.abs(r.height() - view.getHeight()) < 1);
        assertEquals(view.getWidth() / 2f, r.centerX(), 1);
        assertEquals(view.getHeight() / 2f, r.centerY(), 1);
    }

    static PreviewImageActivity openPreview(Intent intent) {
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, intent).setup().get();
        // The 100 ms idle lets the image load and the activity's posted setup finish before the
        // view is measured.
        idle(100);
        return preview;
    }

    @Test
    public void headerImageTap_opensPreviewThatFitsTurnsAndClosesOnTap() throws Exception {
        // The fixed uid is enough here because only this test initialises the SDK.
        SearchSdk.getInstance().init(RuntimeEnvironment.getApplication(), false, "preview-uid");
        PhotoSearchResultActivity result = openResult(new PicSearchBean(picture("header", 400, 200, 1).getPath(), 0, true));
        idle(100);

        result.findViewById(R.id.result_img).performClick();

        Intent opened = shadowOf(result).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), opened.getComponent().getClassName());
        PreviewImageActivity preview = openPreview(opened);
        PhotoView img = preview.findViewById(R.id.img);
        RectF fitted = shown(img);
        assertFitted(img, fitted);
        // The 400x200 header picture keeps its 2:1 ratio when fitted.
        assertEquals(2f, fitted.width() / fitted.height(), 0.05f);

        View rotate = preview.findViewById(R.id.rotateView);
        assertEquals(View.VISIBLE, rotate.getVisibility());
        rotate.performClick();
        RectF turned = shown(img);
        assertFitted(img, turned);
        // After a quarter turn the drawn rectangle is 1:2 and still fitted and centred.
        assertEquals(0.5f, turned.width() / turned.height(), 0.05f);

        touch(img, MotionEvent.ACTION_DOWN, turned.centerX(), turned.centerY());
        touch(img, MotionEvent.ACTION_UP, turned.centerX(), turned.centerY());
        // A single tap is acted on only after the double-tap window has passed, so the screen is
        // not finishing yet; 500 ms of idle lets the close run.
        assertFalse(preview.isFinishing());
        idle(500);
        assertTrue(preview.isFinishing());
    }

    /** Pinch zoom stays within 1x..3x of the fitted size, double tap toggles 2x, a tap beside the image also closes. */
    @Test
    public void attacher_zoomIsBoundedAndTurnsAddUp() throws Exception {
        PreviewBean bean = new PreviewBean();
        bean.setArrayList(new ArrayList<>(Collections.singletonList(picture("square", 100, 100, 1).getPath())));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewImageActivity.class)
                .putExtra("data", bean).putExtra("rotation", true);
        PreviewImageActivity preview = openPreview(intent);
        PhotoView img = preview.findViewById(R.id.img);
        // base is the fitted width of the square, the 1x reference for every zoom ratio below.
        float base = shown(img).width();
        float cx = img.getWidth() / 2f, cy = img.getHeight() / 2f;

        // Spreading the fingers from 200 to 800 px asks for 4x, and the result is clamped to 3x;
        // squeezing from 800 to 200 asks for a quarter and stops at 1x.
        pinch(img, cx, cy, 200, 800);
        assertEquals(3f, shown(img).width() / base, 0.01f);
        pinch(img, cx, cy, 800, 200);
        assertEquals(1f, shown(img).width() / base, 0.01f);

        // Two taps 50 ms apart fall inside the double-tap window, so together they count as a
        // double tap that zooms to 2x.
        for (int i = 0; i < 2; i++) {
            touch(img, MotionEvent.ACTION_DOWN, cx, cy);
            touch(img, MotionEvent.ACTION_UP, cx, cy);
            idle(50);
        }
        RectF zoomed = shown(img);
        assertEquals(2f, zoomed.width() / base, 0.01f);
        // Dragged right as far as it goes, the left edge stops at the view's left.
        touch(img, MotionEvent.ACTION_DOWN, cx, cy);
        // A 1000 px drag exceeds the zoomed overhang, so the left edge is held at the view's left.
        img.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, cx + 1000, cy, 0));
        img.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, cx + 1000, cy, 0));
        assertEquals(0f, shown(img).left, 1);

        // Four quarter turns come back to the fitted image, zoom dropped.
        for (int i = 0; i < 4; i++) {
            // Each click turns the image a quarter; four clicks make a full turn.
            preview.findViewById(R.id.rotateView).performClick();
        }
        assertEquals(base, shown(img).width(), 1);
        assertFitted(img, shown(img));

        // The point (2, 2) is near the view's top-left corner, and a single tap there closes the
        // screen after the same 500 ms.
        touch(img, MotionEvent.ACTION_DOWN, 2, 2);
        touch(img, MotionEvent.ACTION_UP, 2, 2);
        idle(500);
        assertTrue(preview.isFinishing());
    }

    /** Two fingers moving from span `from` to span `to` around (cx, cy). */
    private static void pinch(View v, float cx, float cy, float from, float to) {
        // Two finger pointers with ids 0 and 1 match the two coordinates that coords builds.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        long t = SystemClock.uptimeMillis();
        // The first finger goes down alone at the left end of the starting span, where coords
        // later places pointer 0.
        touch(v, MotionEvent.ACTION_DOWN, cx - from / 2, cy);
        // The pointer index is packed above ACTION_POINTER_INDEX_SHIFT; for index 1 that is 1 << 8
        // = 256, added to the pointer down or up action.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // The arguments after the coordinates are metaState, buttonState, x and y precision,
        // deviceId, edgeFlags, source and flags.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, pointerDown, 2, props, coords(cx, cy, from), 0, 0, 1, 1, 0, 0, 0, 0));
        // The span changes in ten equal steps; for 200 to 800 px that is 260, 320 and so on up to
        // 800, 10 ms apart.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 2, props,
                    coords(cx, cy, from + (to - from) * i / 10), 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The second finger lifts at the final span, and then the first lifts alone, so the
        // gesture ends as it began.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, pointerUp, 2, props, coords(cx, cy, to), 0, 0, 1, 1, 0, 0, 0, 0));
        touch(v, MotionEvent.ACTION_UP, cx - to / 2, cy);
        // Idling lets anything the view posted after the gesture run before the caller reads the
        // matrix.
        idle(500);
    }

    private static MotionEvent.PointerCoords[] coords(float cx, float cy, float span) {
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            c[i] = new MotionEvent.PointerCoords();
            // Both fingers lie on the line through cy at cx ± span/2, so their distance equals the
            // span.
            c[i].x = cx + (i == 0 ? -span / 2 : span / 2);
            c[i].y = cy;
            c[i].pressure = 1;
            c[i].size = 1;
        }
        return c;
    }
}
