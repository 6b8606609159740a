/*
 * Launches the cropper with a generated three-band JPEG, moves its crop frame with synthetic
 * touches, presses complete and checks the picture the result screen receives. bandedPicture
 * writes the source file, open starts CropperActivity on it and drains the main looper, dragFrame
 * moves the frame, and complete clicks the button and decodes the file named in the started
 * intent. Since complete uploads, the SearchService class rule must be running for the whole
 * class. Because the JPEG is lossy, colours are compared through dominant rather than exactly.
 */
package com.ixsatra.search.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ixsatra.search.R;
import com.ixsatra.search.SearchSdk;
import com.ixsatra.search.SearchTestSupport.SearchService;
import com.ixsatra.search.entity.PicSearchBean;
import com.ixsatra.search.entity.ResultBean;
import com.ixsatra.search.result.PhotoSearchResultActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The crop screen opened with a PicSearchBean as the camera and album paths open it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropScreenTest {
    /** Complete starts the upload: it goes to the service stand-in on this machine. */
    @ClassRule
    public static final SearchService service = new SearchService();

    @Before
    public void setUp() {
        // The nanoTime suffix gives every test its own uid, so no two tests initialise the SDK
        // with the same user.
        SearchSdk.getInstance().init(RuntimeEnvironment.getApplication(), false, "crop-" + System.nanoTime());
    }

    /** 600x450, three bands of 150 rows from the top: red, green, blue. */
    static File bandedPicture() throws Exception {
        // Three bands of 150 rows make exactly the 450-row height, so band i covers rows i*150 up
        // to i*150+149.
        Bitmap b = Bitmap.createBitmap(600, 450, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        Paint paint = new Paint();
        for (int i = 0; i < 3; i++) {
            paint.setColor(colors[i]);
            // For i = 1 the rectangle spans rows 150..300, which paints green over rows 150..299,
            // since the bottom edge is exclusive.
            c.drawRect(0, i * 150, 600, i * 150 + 150, paint);
        }
        // The fixed name means each call overwrites the previous file in the cache directory.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "banded.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // At quality 95 the JPEG is still lossy, so pixels near band edges drift and are later
            // classified, not compared exactly.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f;
    }

    /**
     * Returns the strongest channel as a pure colour; for example (240, 12, 8) gives RED. A tie
     * for the top value never gives RED: r == g > b gives GREEN, and all three equal gives BLUE.
     */
    static int dominant(int pixel) {
        int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
        return r > g && r > b ? Color.RED : g > b ? Color.GREEN : Color.BLUE;
    }

    private static CropperActivity open() throws Exception {
        // CropperActivity reads its PicSearchBean from the "params_picture_info" extra; the bean
        // is built as the camera and album paths build it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropperActivity.class)
                .putExtra("params_picture_info", new PicSearchBean(bandedPicture().getPath(), 0, true));
        // setup() runs create, start and resume; idling the main looper then runs whatever the
        // activity posted, so the views are laid out with their final sizes before any touch.
        CropperActivity activity = Robolectric.buildActivity(CropperActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Drags the frame, grabbed at the view's centre (inside the frame), far by (dx, dy). */
    private static void dragFrame(CropperActivity activity, float dx, float dy) {
        View view = activity.findViewById(R.id.cropImageView);
        // The centre lies inside the starting frame, which covers 33%..67% of the height, so the
        // down event grabs the frame rather than an edge or the outside.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A 1000 px move is larger than the view, so the result relies on the crop view stopping
        // the frame at the image edge.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Presses complete; the result screen must open with the cut file, which is returned decoded. */
    private static Bitmap complete(CropperActivity activity) {
        // The click starts the cut and upload; idling lets the posted work finish and start the
        // next activity before the test looks for it.
        activity.findViewById(R.id.btn_complete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so a second call would see the
        // activity started after it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoSearchResultActivity.class.getName(), next.getComponent().getClassName());
        ResultBean bean = (ResultBean) next.getSerializableExtra(PhotoSearchResultActivity.intentResultKey);
        assertTrue(bean.getHeaderImagePath().endsWith("_cut_compress.jpg"));
        // The cropper finishes itself once it has handed the cut to the result screen.
        assertTrue(activity.isFinishing());
        return BitmapFactory.decodeFile(bean.getHeaderImagePath());
    }

    @Test
    public void frameDraggedToTheTop_cutHoldsExactlyThoseRows() throws Exception {
        CropperActivity activity = open();
        // The frame starts at 33%..67% of the height; moved up it covers rows 0..153.
        dragFrame(activity, 0, -1000);
        Bitmap cut = complete(activity);
        // The frame spans the full width, so the cut keeps 600 columns; its height is (0.67 -
        // 0.33) * 450 = 153 rows.
        assertEquals(600, cut.getWidth());
        assertEquals(153, cut.getHeight());
        // Rows 4 and 140 lie in the red band (0..149), while row 152 lies three rows into the
        // green band, where the 153-row frame overruns the red one.
        assertEquals(Color.RED, dominant(cut.getPixel(300, 4)));
        assertEquals(Color.RED, dominant(cut.getPixel(300, 140)));
        assertEquals(Color.GREEN, dominant(cut.getPixel(300, 152)));
    }

    @Test
    public void rotateTurnsImageAndFrameBackwards_retakeCloses() throws Exception {
        CropperActivity activity = open();
        // The rotate button turns both the image and the frame by -90° before the drag.
        activity.findViewById(R.id.btn_rotate).performClick();
        // Turned by -90° the red band is on the left and the frame a column over 33%..67% of the width.
        dragFrame(activity, -1000, 0);
        Bitmap cut = complete(activity);
        // After the turn the picture is 450 x 600, so the cut is the 153-column frame over the
        // full 600-row height.
        assertEquals(153, cut.getWidth());
        assertEquals(600, cut.getHeight());
        // Column 70 is inside the part of the cut that came from the red band, which the turn
        // moved to the left.
        assertEquals(Color.RED, dominant(cut.getPixel(70, 300)));

        // A second cropper over the same cache file checks that retake only closes the screen and
        // starts nothing to compare.
        CropperActivity second = open();
        second.findViewById(R.id.btn_take_photo_again).performClick();
        assertTrue(second.isFinishing());
    }
}
