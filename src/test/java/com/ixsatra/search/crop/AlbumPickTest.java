/*
 * Follows the album path end to end: the album button starts ACTION_PICK for a result with code
 * 9999, and the test answers with a media-store row URI. The Media provider maps that row to the
 * JPEG written on external storage, and the screen turns the path into a downscaled picture for
 * the crop screen. The 2160 x 1620 source comes back at 1080 x 810, half on each side with the 4:3
 * shape kept.
 */
package com.ixsatra.search.crop;

import static com.ixsatra.search.SearchTestSupport.croppedPictureBounds;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.ixsatra.search.R;
import com.ixsatra.search.ui.TakePhotoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The camera screen's album button, the system picker's answer, then the crop screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumPickTest {
    /**
     * Static so that the provider instance, which Robolectric builds and the test never holds, can
     * reach the file.
     */
    static File picked;

    /** The device's media store, as far as a picked image goes: its row gives the file's path. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A single DATA column and a single row, returned for whatever URI is queried.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picked.getPath()});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void albumPickOpensTheCropScreenWithTheDownscaledPicture() throws Exception {
        // The trampoline makes the screen's io-scheduled decoding finish before the assertions
        // run.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        ImageRulesTest.forgetFileProviderRoots();
        // Both permissions are granted up front, so the album button goes straight to the picker
        // without any explanation dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        picked = new File(dir, "question.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // Only the size matters: a blank 2160 x 1620 bitmap saved as a JPEG at quality 90.
            Bitmap.createBitmap(2160, 1620, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registering Media under the MediaStore authority routes the screen's query for the
        // picked URI to it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

        Intent launch = new Intent(RuntimeEnvironment.getApplication(), TakePhotoActivity.class)
                .putExtra("uid", "album-uid");
        TakePhotoActivity camera = Robolectric.buildActivity(TakePhotoActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        camera.findViewById(R.id.btn_album).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult picker = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(9999, picker.requestCode);
        // The row id is arbitrary, because Media returns the same row for any URI.
        Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7);
        // Hands RESULT_OK with the row URI back to the camera screen as the picker's answer.
        shadowOf(camera).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(row));
        shadowOf(Looper.getMainLooper()).idle();

        BitmapFactory.Options bounds = croppedPictureBounds(camera);
        // 2160 / 2 = 1080 and 1620 / 2 = 810, so the picture was halved on each side.
        assertEquals(1080, bounds.outWidth);
        assertEquals(810, bounds.outHeight);
    }
}
