package com.ixsatra.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixsatra.search.crop.CropperActivity;
import com.ixsatra.search.entity.PicSearchBean;
import com.ixsatra.search.result.PhotoSearchResultActivity;
import com.ixsatra.search.result.logic.PicSearchRequester;
import com.ixsatra.stub.service.SearchServiceStub;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Helpers the screen tests share. */
public final class SearchTestSupport {
    private SearchTestSupport() {
    }

    /** The search service stand-in on this machine, without a quota, named to the SDK by the property search.host. */
    public static final class SearchService extends ExternalResource {
        private SearchServiceStub stub;
        private int port;

        @Override
        protected void before() throws IOException {
            start(-1);
        }

        @Override
        protected void after() {
            stop();
        }

        /** Starts it (again on the port it had) with that many photo searches per uid; a negative quota means no limit. */
        public void start(int quota) throws IOException {
            stub = SearchServiceStub.start(port, quota);
            port = stub.getPort();
            System.setProperty("search.host", "http://127.0.0.1:" + port);
        }

        public void stop() {
            stub.stop();
        }
    }

    /** Runs the main looper, its clock moved on by clockStepMillis each round, until done; fails after 15 s. */
    public static void waitFor(long clockStepMillis, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockStepMillis));
        }
    }

    /** The first view of that type in the tree, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** A white w x h JPEG in the cache folder with `bars` black bars across it: the stand-in finds that many questions. */
    public static File picture(String name, int w, int h, int bars) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(java.awt.Color.BLACK);
        for (int i = 0; i < bars; i++) g.fillRect(20, 30 + 60 * i, w - 40, 20);
        File file = File.createTempFile(name, ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        ImageIO.write(img, "jpg", file);
        return file;
    }

    /** Opens the result screen for the bean's picture and starts its upload as the crop screen (SingleCropper) does. */
    public static PhotoSearchResultActivity openResult(PicSearchBean bean) {
        Activity crop = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoSearchResultActivity.start(crop, bean.getFilePath(), bean);
        PicSearchRequester.requestRecognition(bean.getFilePath(), bean);
        return Robolectric.buildActivity(PhotoSearchResultActivity.class,
                shadowOf(crop).getNextStartedActivity()).setup().get();
    }

    /** The screen must have opened the crop screen: the bounds of the picture handed to it. */
    public static BitmapFactory.Options croppedPictureBounds(Activity screen) {
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals(CropperActivity.class.getName(), crop.getComponent().getClassName());
        PicSearchBean bean = (PicSearchBean) crop.getSerializableExtra("params_picture_info");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bean.getFilePath(), bounds);
        return bounds;
    }
}
