/*
 * Runs the whole result screen against a per-test SearchService, opened as the crop screen opens
 * it. open initialises the SDK with a uid and builds the bean for a 400x300 picture with the given
 * number of ink rows, and that row count drives how many questions come back: two rows give two
 * tabs, none gives the not-found title. Tests poll with waitFor until the asynchronous result
 * reaches the views. They cover the tabs and the template-rendered pages, a late search landing on
 * a newer screen, retry after the service returns, the quota message, an empty uid and the bottom
 * bar actions.
 */
package com.ixsatra.search.result;

import static com.ixsatra.search.SearchTestSupport.find;
import static com.ixsatra.search.SearchTestSupport.openResult;
import static com.ixsatra.search.SearchTestSupport.picture;
import static com.ixsatra.search.SearchTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.ixsatra.search.R;
import com.ixsatra.search.SearchSdk;
import com.ixsatra.search.SearchTestSupport.SearchService;
import com.ixsatra.search.base.base_http.jetpack.CallResult;
import com.ixsatra.search.entity.PicSearchBean;
import com.ixsatra.search.entity.Question;
import com.ixsatra.search.entity.QuestionJsonBuilder;
import com.ixsatra.search.entity.ResultBean;
import com.ixsatra.search.result.logic.PicSearchRequester;
import com.ixsatra.search.result.logic.ResultPageState;
import com.ixsatra.search.result.logic.ResultViewModel;
import com.ixsatra.search.ui.TakePhotoActivity;
import com.ixsatra.search.web.JsBridge;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.UUID;

/**
 * The result screen against the search service stand-in, opened the way the crop screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final SearchService service = new SearchService();

    /** Crops to a picture with `rows` rows of ink and opens the result screen for it as SingleCropper does. */
    private PhotoSearchResultActivity open(String uid, int rows) throws Exception {
        SearchSdk.getInstance().init(app, true, uid);
        PicSearchBean bean = new PicSearchBean(picture("crop", 400, 300, rows).getPath(), 0, true);
        // The size given to the bean matches the 400x300 picture.
        bean.setSize(400, 300);
        return openResult(bean);
    }

    private static String uid() {
        return "u-" + UUID.randomUUID();
    }

    private static TextView tab(ViewGroup row, int index) {
        // Each tab view wraps its label in a tv_item, so index i is the label of tab i.
        return ((View) row.getChildAt(index)).findViewById(R.id.tv_item);
    }

    @Test
    public void questionsGetNumberedSwipeableTabsAndPagesRenderedFromTheTemplate() throws Exception {
        PhotoSearchResultActivity screen = open(uid(), 2);
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // The pager gets its adapter only when the result arrives, so polling for it waits out the
        // search.
        waitFor(0, () -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());

        // The first LinearLayout inside the indicator is the tab row, with one child for each
        // question.
        ViewGroup row = find(screen.findViewById(R.id.magic_indicator), android.widget.LinearLayout.class);
        assertEquals(2, row.getChildCount());
        // Tab labels count from 1, so the second tab reads "2".
        assertEquals("2", tab(row, 1).getText().toString());
        // The selected tab is white; after the switch to page 1 the old tab turns grey (#999999),
        // and clicking tab 0 selects page 0 again.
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
            // The page for question 0 is found by its position field; if none matches, first stays
            // null and getView throws.
            if (f instanceof ResultFragment && ((ResultFragment) f).position == 0) first = (ResultFragment) f;
        }
        View page = first.getView();
        waitFor(0, () -> find(page, WebView.class) != null);
        WebView web = find(page, WebView.class);
        ShadowWebView shadowWeb = shadowOf(web);
        String html = shadowWeb.getLastLoadDataWithBaseURL().data;
        // The page is loaded from a template that defines renderSubject and has a named element
        // and block for each field.
        assertTrue(html.contains("function renderSubject"));
        for (String field : new String[]{"questionStr", "answer", "hint", "source"}) {
            // renderSubject's showField fills the element named by the field and shows its block.
            assertTrue(field, html.contains("id=\"" + field + "\"") && html.contains("id=\"" + field + "Block\""));
        }
        ((JsBridge) shadowWeb.getJavascriptInterface("JsBridge")).tppResultJS("jsLoadSuccess");
        shadowWeb.getWebViewClient().onPageFinished(web, null);
        waitFor(0, () -> shadowWeb.getLastEvaluatedJavascript() != null);
        String js = shadowWeb.getLastEvaluatedJavascript();
        String prefix = "javascript:renderSubject(";
        assertTrue(js, js.startsWith(prefix));
        // Cutting off the prefix and the closing parenthesis leaves the JSON argument, so
        // "javascript:renderSubject({...})" gives "{...}".
        JSONObject subject = new JSONObject(js.substring(prefix.length(), js.length() - 1));
        // Columns 3, 4 and 5 of the bank's first data row must appear as the question text, answer
        // and hint.
        String[] bankFirst = firstBankRow();
        assertEquals(bankFirst[3], subject.getString("questionStr"));
        assertEquals(bankFirst[4], subject.getString("answer"));
        assertEquals(bankFirst[5], subject.getString("hint"));
        // Reporting "rendered" back through the evaluate callback hides the scroll wrapper.
        shadowWeb.getLastEvaluatedJavascriptCallback().onReceiveValue("\"rendered\"");
        assertEquals(View.GONE, screen.findViewById(R.id.view_result_multi_scroll_wrapper).getVisibility());

        // A result that arrives later replaces what the page lists.
        Question later = new Question();
        later.question = "later";
        ResultPageState laterState = new ResultPageState();
        laterState.setQuestions(Collections.singletonList(later));
        // showData replaces the adapter's items, so item 0 now carries the later question text.
        first.showData(laterState, null, false);
        assertEquals("later", ((QuestionJsonBuilder) first.resultAdapter.getItem(0)).questionText);
    }

    @Test
    public void anEarlierSearchStillUnderWayDoesNotShowOnTheNewerScreen() throws Exception {
        SearchSdk.getInstance().init(app, true, uid());
        PicSearchBean earlier = new PicSearchBean(picture("crop", 400, 300, 2).getPath(), 0, true);
        earlier.setSize(400, 300);
        // The newer bean points to a file that is never written, so its own search cannot find
        // anything.
        PicSearchBean newer = new PicSearchBean(new File(app.getCacheDir(), "gone.jpg").getPath(), 0, true);
        // A plain Activity acts as the caller, and start records the result screen intent on it.
        Activity crop = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoSearchResultActivity.start(crop, newer.getFilePath(), newer);

        // The earlier search starts first; observeForever keeps its LiveData active so it keeps
        // running while the newer screen opens.
        PicSearchRequester.requestRecognition(earlier.getFilePath(), earlier);
        LiveData<CallResult<ResultPageState>> earlierResult =
                new ResultViewModel().loadResult(ResultBean.obtainSearch(earlier.getFilePath()));
        earlierResult.observeForever(result -> { });
        PicSearchRequester.requestRecognition(newer.getFilePath(), newer);
        PhotoSearchResultActivity screen = Robolectric.buildActivity(PhotoSearchResultActivity.class,
                shadowOf(crop).getNextStartedActivity()).setup().get();

        // Waiting for the async status shows that the earlier search has delivered its questions.
        waitFor(0, () -> earlierResult.getValue() != null
                && "step_async_data".equals(earlierResult.getValue().getData().getStatus()));
        shadowOf(Looper.getMainLooper()).idle();
        // The newer screen still shows the not-found title and has no pager adapter, so the
        // earlier questions never reached it.
        assertTrue(((TextView) screen.findViewById(R.id.tv_title)).getText().toString().startsWith("抱歉同学，没搜到这道题。"));
        assertNull(((ViewPager) screen.findViewById(R.id.view_pager)).getAdapter());
    }

    private static String[] firstBankRow() throws Exception {
        // The path is resolved against the working directory; lines starting with # are skipped
        // and the first other line is split on tabs.
        for (String line : Files.readAllLines(Paths.get("stubs/question_bank.tsv"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#")) return line.split("\t");
        }
        // A bank holding only comment lines fails the test rather than returning nothing.
        throw new AssertionError("empty bank");
    }

    @Test
    public void blankPictureFindsNothing_failedUploadRetriesOnceTheServiceIsBack() throws Exception {
        // A picture without ink rows finds no question, so the not-found title shows.
        PhotoSearchResultActivity blank = open(uid(), 0);
        TextView blankTitle = blank.findViewById(R.id.tv_title);
        waitFor(0, () -> blankTitle.length() > 0);
        assertTrue(blankTitle.getText().toString().startsWith("抱歉同学，没搜到这道题。"));

        // With the service stopped, the upload fails and the screen shows the upload-failure title
        // with a visible retry.
        service.stop();
        PhotoSearchResultActivity screen = open(uid(), 1);
        TextView title = screen.findViewById(R.id.tv_title);
        View retry = screen.findViewById(R.id.tv_status_btn);
        waitFor(0, () -> title.length() > 0);
        assertEquals("糟糕！图片上传失败了", title.getText().toString());
        assertEquals(View.VISIBLE, retry.getVisibility());

        // After the restart a retry click runs the search again, and the single ink row gives one
        // page.
        service.start(-1);
        retry.performClick();
        ViewPager pager = screen.findViewById(R.id.view_pager);
        waitFor(0, () -> pager.getAdapter() != null);
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void overQuotaShowsTheServiceLimitMessage() throws Exception {
        service.stop();
        // Restarted with start(0), the service's reply makes the limit message the title and the
        // toast, and retry stays hidden.
        service.start(0);
        PhotoSearchResultActivity screen = open(uid(), 1);
        TextView title = screen.findViewById(R.id.tv_title);
        waitFor(0, () -> title.length() > 0);
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("今日搜题次数已用完"));
        assertEquals(title.getText().toString(), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_status_btn).getVisibility());
    }

    @Test
    public void emptyUidGetsLoginExpiredAndOpensTheLogoutLink() throws Exception {
        SearchSdk.getInstance().init(app, true, uid());
        // open initialises again with an empty uid, and the login-expired reply starts an activity
        // on the application for the logout link.
        open("", 1);
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can still
        // read it.
        waitFor(0, () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("demo://app.example/logout", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void takePhotoAgainOpensTheCamera_backClosesTheScreen() throws Exception {
        PhotoSearchResultActivity screen = open(uid(), 0);
        // The bottom bar becomes visible once the result has settled, so the retake button is
        // ready to use.
        waitFor(0, () -> screen.findViewById(R.id.result_bottom_bar).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.take_photo_again).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(TakePhotoActivity.class.getName(), camera.getComponent().getClassName());
        // Back closes the result screen right away.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
