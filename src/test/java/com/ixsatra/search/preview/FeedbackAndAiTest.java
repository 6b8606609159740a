/*
 * Exercises the feedback row and the AI answer sheet on a result screen searched against the
 * SearchService class rule. searched opens the result for a one-row picture and waits until the
 * feedback view exists. Tests that click then idle the main looper for one second, past the
 * fast-click guard, and read outcomes from toasts, the sheet's views and its WebView. The last
 * test opens a result for a file that was never written, so no image is uploaded and the AI button
 * only toasts.
 */
package com.ixsatra.search.preview;

import static com.ixsatra.search.SearchTestSupport.openResult;
import static com.ixsatra.search.SearchTestSupport.picture;
import static com.ixsatra.search.SearchTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.ixsatra.search.R;
import com.ixsatra.search.SearchSdk;
import com.ixsatra.search.SearchTestSupport.SearchService;
import com.ixsatra.search.entity.PicSearchBean;
import com.ixsatra.search.result.AISearchBottomSheet;
import com.ixsatra.search.result.PhotoSearchResultActivity;
import com.ixsatra.search.result.logic.ResultViewModel;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The feedback row and the AI answer sheet on a result from the service stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackAndAiTest {
    @ClassRule
    public static final SearchService service = new SearchService();

    @Before
    public void setUp() {
        // Each test gets its own uid through the nanoTime suffix.
        SearchSdk.getInstance().init(RuntimeEnvironment.getApplication(), false, "ai-" + System.nanoTime());
    }

    /** A one-question picture, searched: the stand-in answers with its bank's first question. */
    static PhotoSearchResultActivity searched() throws Exception {
        // picture builds a 400x300 image with one row of ink, so the search finds a single
        // question.
        PhotoSearchResultActivity result = openResult(new PicSearchBean(picture("question", 400, 300, 1).getPath(), 0, true));
        // tv_feed_back is read only after it exists, which happens once the result has arrived.
        waitFor(100, () -> result.findViewById(R.id.tv_feed_back) != null);
        return result;
    }

    @Test
    public void feedbackRow_sendsTheImageIdAndToastsSuccess() throws Exception {
        PhotoSearchResultActivity result = searched();
        // Past FastClickUtil's 500 ms window (the test clock starts near 0).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        result.findViewById(R.id.tv_feed_back).performClick();

        waitFor(100, () -> ShadowToast.getLatestToast() != null);
        // The success text is compared exactly with what the feedback call toasts.
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackTheServiceRefuses_toastsFailure() throws Exception {
        PhotoSearchResultActivity result = searched();

        // Calling the view model directly skips the click and its fast-click window, and the
        // unknown image id makes the service refuse the feedback.
        ViewModelProviders.of(result).get(ResultViewModel.class).submitFeedback("no-such-image");

        waitFor(100, () -> ShadowToast.getLatestToast() != null);
        assertEquals("反馈失败, 请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aiButton_showsThinkingThenTheAnswerAndCloses() throws Exception {
        PhotoSearchResultActivity result = searched();
        // The one-second idle moves the clock past the fast-click window before the AI button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        result.findViewById(R.id.iv_ai).performClick();
        // Running the pending transactions attaches the sheet now, so getFragments already lists
        // it.
        result.getSupportFragmentManager().executePendingTransactions();

        // get() throws if no AISearchBottomSheet was added, which fails the test.
        AISearchBottomSheet sheet = (AISearchBottomSheet) result.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AISearchBottomSheet).findFirst().get();
        View view = sheet.getView();
        TextView time = view.findViewById(R.id.tv_think_time);
        // Right after opening, the sheet shows the thinking text and the loading icon, before any
        // answer arrives.
        assertEquals("深度思考中...", time.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_loading).getVisibility());

        // The thinking text is replaced by an elapsed-time line once the answer arrives; the
        // spinner then goes and iv_dp shows.
        waitFor(100, () -> time.getText().toString().startsWith("已深度思考 （耗时"));
        assertTrue(time.getText().toString().endsWith("秒）"));
        assertEquals(View.GONE, view.findViewById(R.id.iv_loading).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_dp).getVisibility());
        // The page passed to loadDataWithBaseURL must hold the answer inside a full HTML page and
        // no remaining "latexContent" text.
        String page = shadowOf((WebView) view.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("答案：13") && page.contains("<html>") && !page.contains("latexContent"));

        view.findViewById(R.id.iv_bottom_sheet_close).performClick();
        // Idling runs the dismissal, so the sheet is no longer added when checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isAdded());
    }

    @Test
    public void aiButtonWithoutUploadedImage_toastsTheErrorTitle() throws Exception {
        // The file is never written, so the upload fails and the title shows an error.
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg");
        PhotoSearchResultActivity result = openResult(new PicSearchBean(gone.getPath(), 0, true));
        TextView title = result.findViewById(R.id.tv_title);
        // Waiting for a shown, non-empty title makes sure the error state is in place before the
        // AI button is clicked.
        waitFor(100, () -> title.isShown() && title.getText().length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        result.findViewById(R.id.iv_ai).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Without an uploaded image the AI button toasts the title text and opens no sheet.
        assertEquals(title.getText().toString(), ShadowToast.getTextOfLatestToast());
        assertTrue(result.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof AISearchBottomSheet));
    }
}
