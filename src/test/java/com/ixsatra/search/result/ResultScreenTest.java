package com.ixsatra.search.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.ixsatra.search.R;
import com.ixsatra.search.SearchSdk;
import com.ixsatra.search.entity.PicSearchBean;
import com.ixsatra.search.result.logic.PicSearchRequester;
import com.ixsatra.search.ui.TakePhotoActivity;
import com.ixsatra.search.web.JsBridge;
import com.ixsatra.stub.service.SearchServiceStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The result screen against the search service stand-in, opened the way the crop screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SearchServiceStub stub;
    private int port;

    @After
    public void stopStub() {
        if (stub != null) stub.stop();
    }

    private void startStub(int quota) throws Exception {
        stub = SearchServiceStub.start(port, quota);
        port = stub.getPort();
        System.setProperty("search.host", "http://127.0.0.1:" + port);
    }

    /** Crops to a picture with `rows` rows of ink and opens the result screen for it as SingleCropper does. */
    private PhotoSearchResultActivity open(String uid, int rows) throws Exception {
        SearchSdk.getInstance().init(app, true, uid);
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 400, 300);
        g.setColor(java.awt.Color.BLACK);
        for (int i = 0; i < rows; i++) g.fillRect(20, 30 + 60 * i, 360, 20);
        File file = File.createTempFile("crop", ".jpg", app.getCacheDir());
        ImageIO.write(img, "jpg", file);
        PicSearchBean bean = new PicSearchBean(file.getPath(), 0, true);
        bean.setWidth(400, 300);
        FragmentActivity crop = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PhotoSearchResultActivity.start(crop, file.getPath(), bean);
        PicSearchRequester.requestRecognition(file.getPath(), bean);
        Intent intent = shadowOf(crop).getNextStartedActivity();
        return Robolectric.buildActivity(PhotoSearchResultActivity.class, intent).setup().get();
    }

    private static String uid() {
        return "u-" + UUID.randomUUID();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static TextView tab(ViewGroup row, int index) {
        return ((View) row.getChildAt(index)).findViewById(R.id.tv_item);
    }

    @Test
    public void job10_questionsGetNumberedSwipeableTabsAndPagesRenderedFromTheTemplate() throws Exception {
        startStub(-1);
        PhotoSearchResultActivity screen = open(uid(), 2);
        ViewPager pager = screen.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());

        ViewGroup row = find(screen.findViewById(R.id.magic_indicator), android.widget.LinearLayout.class);
        assertEquals(2, row.getChildCount());
        assertEquals("2", tab(row, 1).getText().toString());
        assertEquals(Color.WHITE, tab(row, 0).getCurrentTextColor());
        pager.setCurrentItem(1, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.WHITE, tab(row, 1).getCurrentTextColor());
        assertEquals(Color.parseColor("#999999"), tab(row, 0).getCurrentTextColor());
        row.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Color.WHITE, tab(row, 0).getCurrentTextColor());

        ResultFragment first = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof ResultFragment && ((ResultFragment) f).position == 0) first = (ResultFragment) f;
        }
        View page = first.getView();
        waitFor(() -> find(page, WebView.class) != null);
        WebView web = find(page, WebView.class);
        ShadowWebView shadowWeb = shadowOf(web);
        assertTrue(shadowWeb.getLastLoadDataWithBaseURL().data.contains("function renderSubject"));
        ((JsBridge) shadowWeb.getJavascriptInterface("JsBridge")).tppResultJS("jsLoadSuccess");
        shadowWeb.getWebViewClient().onPageFinished(web, null);
        waitFor(() -> shadowWeb.getLastEvaluatedJavascript() != null);
        String js = shadowWeb.getLastEvaluatedJavascript();
        String prefix = "javascript:renderSubject(";
        assertTrue(js, js.startsWith(prefix));
        JSONObject subject = new JSONObject(js.substring(prefix.length(), js.length() - 1));
        String[] bankFirst = firstBankRow();
        assertEquals(bankFirst[3], subject.getString("questionStr"));
        assertEquals(bankFirst[4], subject.getString("answer"));
        assertEquals(bankFirst[5], subject.getString("hint"));
        shadowWeb.getLastEvaluatedJavascriptCallback().onReceiveValue("\"rendered\"");
        assertEquals(View.GONE, screen.findViewById(R.id.view_result_multi_scroll_wrapper).getVisibility());
    }

    private static String[] firstBankRow() throws Exception {
        for (String line : Files.readAllLines(Paths.get("stubs/question_bank.tsv"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#")) return line.split("\t");
        }
        throw new AssertionError("empty bank");
    }

    @Test
    public void job11_blankPictureFindsNothing_failedUploadRetriesOnceTheServiceIsBack() throws Exception {
        startStub(-1);
        PhotoSearchResultActivity blank = open(uid(), 0);
        TextView blankTitle = blank.findViewById(R.id.tv_title);
        waitFor(() -> blankTitle.length() > 0);
        assertTrue(blankTitle.getText().toString().startsWith("抱歉同学，没搜到这道题。"));

        stub.stop();
        PhotoSearchResultActivity screen = open(uid(), 1);
        TextView title = screen.findViewById(R.id.tv_title);
        View retry = screen.findViewById(R.id.tv_status_btn);
        waitFor(() -> title.length() > 0);
        assertEquals("糟糕！图片上传失败了", title.getText().toString());
        assertEquals(View.VISIBLE, retry.getVisibility());

        startStub(-1);
        retry.performClick();
        ViewPager pager = screen.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void overQuotaShowsTheServiceLimitMessage() throws Exception {
        startStub(0);
        PhotoSearchResultActivity screen = open(uid(), 1);
        TextView title = screen.findViewById(R.id.tv_title);
        waitFor(() -> title.length() > 0);
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("今日搜题次数已用完"));
        assertEquals(title.getText().toString(), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_status_btn).getVisibility());
    }

    @Test
    public void emptyUidGetsLoginExpiredAndOpensTheLogoutLink() throws Exception {
        startStub(-1);
        SearchSdk.getInstance().init(app, true, uid());
        open("", 1);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("demo://app.example/logout", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void job15_takePhotoAgainOpensTheCamera_backClosesTheScreen() throws Exception {
        startStub(-1);
        PhotoSearchResultActivity screen = open(uid(), 0);
        waitFor(() -> screen.findViewById(R.id.result_bottom_bar).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.take_photo_again).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(TakePhotoActivity.class.getName(), camera.getComponent().getClassName());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
