/*
 * Checks the image rules that the album pick and the cut depend on:
 * SingleTakePhotoPresenter.loadImageFromPath on small, large-with-EXIF and undecodable files, and
 * the scaling done by ImageUtils.compressImage. picture writes a half-red, half-blue JPEG and then
 * stamps its EXIF orientation, and load blocks on the presenter's first emission. setUp
 * initialises the SDK with a fresh uid and clears FileProvider's cached roots before each test,
 * because the album path maps every picture through FileProvider.
 */
package com.ixsatra.search.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Pair;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.ixsatra.search.SearchSdk;
import com.ixsatra.search.logic.PsResult;
import com.ixsatra.search.logic.photo.SingleTakePhotoPresenter;
import com.ixsatra.search.utils.ImageUtils;
import com.ixsatra.search.utils.TppPsException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Random;

/** The rules the album pick and the cut rest on: which picture is downscaled, turned, refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageRulesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A nanoTime suffix gives each test a distinct uid.
        SearchSdk.getInstance().init(app, false, "crop-" + System.nanoTime());
        forgetFileProviderRoots();
    }

    /**
     * FileProvider keeps the folders it maps from its first use in the process, while Robolectric
     * gives every test new ones; the album path maps each picture through it.
     */
    static void forgetFileProviderRoots() {
        try {
            // Reads the private static field by its name "sCache" through reflection, so the clear
            // works only while FileProvider keeps that field.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // Turning the reflection failure into an AssertionError fails the test at once instead
            // of letting it run with stale roots.
            throw new AssertionError(e);
        }
    }

    /** A JPEG whose top half is red and bottom half blue, with the given EXIF orientation. */
    private File picture(int w, int h, int exifOrientation) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The red rectangle covers rows 0 up to h/2, so for 1500 rows the red part ends at row 750
        // and the rest stays blue.
        c.drawRect(0, 0, w, h / 2f, red);
        // The name carries the size, so pictures of the same size overwrite one another and
        // pictures of different sizes do not.
        File f = new File(app.getExternalFilesDir(null), "pic_" + w + "x" + h + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Bitmap.compress writes no orientation tag, so the tag is added afterwards and
        // saveAttributes rewrites the file with it.
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
        exif.saveAttributes();
        return f;
    }

    private static PsResult load(File f) {
        // blockingFirst waits for the first emission; an error from the observable is thrown out
        // of this call, which undecodablePicture_endsInError catches.
        return SingleTakePhotoPresenter.loadImageFromPath(f.getPath()).blockingFirst();
    }

    @Test
    public void smallJpeg_goesToTheCropperUnchanged() throws Exception {
        File f = picture(400, 300, ExifInterface.ORIENTATION_NORMAL);
        PsResult result = load(f);
        // Getting back the very same file and no compress flag shows that a small JPEG is passed
        // on without being rewritten.
        assertEquals(f, result.getSaveFile());
        assertFalse(result.isNeedCompress());
    }

    @Test
    public void largeJpeg_isDownscaledTo1080AndTurnedByExif() throws Exception {
        // Turned by 90° the 2000x1500 picture becomes 1500x2000; scaling the long side to 1080
        // uses a factor of 0.54, which gives 810x1080.
        PsResult result = load(picture(2000, 1500, ExifInterface.ORIENTATION_ROTATE_90));
        Bitmap out = BitmapFactory.decodeFile(result.getSaveFile().getPath());
        assertEquals(810, out.getWidth());
        assertEquals(1080, out.getHeight());
        // Turned clockwise: the red top is now on the right.
        assertEquals(Color.RED, CropScreenTest.dominant(out.getPixel(700, 540)));
        assertEquals(Color.BLUE, CropScreenTest.dominant(out.getPixel(100, 540)));
        assertTrue(result.isNeedCompress());
    }

    @Test
    public void undecodablePicture_endsInError() throws Exception {
        File f = new File(app.getExternalFilesDir(null), "broken.jpg");
        // The seed fixes the random bytes, so every run writes the same file that no decoder can
        // read.
        byte[] junk = new byte[1200 * 1024];
        new Random(1).nextBytes(junk);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(junk);
        }
        try {
            load(f);
            fail("an undecodable picture must not reach the cropper");
        } catch (TppPsException e) {
            // The message is compared exactly, so changing the exception text in the presenter
            // breaks this test.
            assertEquals("inputStream to bitmap failed", e.getMessage());
        }
    }

    @Test
    public void compressImage_scalesDownOnlyWhenAllowedAndOver1080() throws Exception {
        // The bitmap is 4:1 and its width is twice 1080, which makes the scaled size easy to
        // predict.
        Bitmap wide = Bitmap.createBitmap(2160, 540, Bitmap.Config.ARGB_8888);
        File dir = app.getCacheDir();
        // With both flags false the reported size is the original 2160x540.
        Pair<String, Point> kept = ImageUtils.compressImage(wide, new File(dir, "a.jpg").getPath(), false, false);
        assertEquals(new Point(2160, 540), kept.second);
        // With both flags true the long side goes from 2160 to 1080, so the short side halves to
        // 270 and the 4:1 ratio holds.
        Pair<String, Point> scaled = ImageUtils.compressImage(wide, new File(dir, "b.jpg").getPath(), true, true);
        assertEquals(new Point(1080, 270), scaled.second);
        // Decoding the written file confirms that the scaled size was saved, not just reported.
        assertEquals(270, BitmapFactory.decodeFile(scaled.first).getHeight());
        // compressImage recycles the bitmap it is given, so callers must not use it afterwards.
        assertTrue(wide.isRecycled());
    }
}
