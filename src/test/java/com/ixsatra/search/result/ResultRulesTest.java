/*
 * Tests the result screen's parts without the activity: the status sequence and error reporting of
 * ResultPageState, how SearchMultiView picks its error title and retry from a NetThrowable, the
 * JSON built by QuestionJsonBuilder, and the footer retry of ResultListAdapter. statusAfter
 * advances a state into a LiveData and reads back the status it posted. Every check that reads a
 * posted value idles the main looper first, because the value arrives only after the looper runs.
 */
package com.ixsatra.search.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import org.robolectric.RuntimeEnvironment;

import com.ixsatra.search.R;
import com.ixsatra.search.SearchSdk;
import com.ixsatra.search.adapter.FooterState;
import com.ixsatra.search.base.base_http.exception.NetThrowable;
import com.ixsatra.search.base.base_http.jetpack.CallResult;
import com.ixsatra.search.entity.Question;
import com.ixsatra.search.entity.QuestionJsonBuilder;
import com.ixsatra.search.result.list.ResultListAdapter;
import com.ixsatra.search.result.logic.ResultPageState;
import com.ixsatra.search.result.widget.SearchMultiView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ResultRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String statusAfter(ResultPageState state, MutableLiveData<CallResult<ResultPageState>> data) {
        // advanceStatus writes into the LiveData; the new value is visible only after the main
        // looper has run.
        state.advanceStatus(data);
        shadowOf(Looper.getMainLooper()).idle();
        return data.getValue().getData().getStatus();
    }

    @Test
    public void pageStatePostsCompleteThenAsyncOrEmpty_andDropsErrorsAfterAPost() {
        MutableLiveData<CallResult<ResultPageState>> found = new MutableLiveData<>();
        ResultPageState withQuestions = new ResultPageState();
        withQuestions.setQuestions(Collections.singletonList(new Question()));
        // With questions, the first advance reports complete data and every later one reports
        // async data.
        assertEquals("end_complete_data", statusAfter(withQuestions, found));
        assertEquals("step_async_data", statusAfter(withQuestions, found));
        assertEquals("step_async_data", statusAfter(withQuestions, found));
        // Once a result has been posted, an error report is dropped and the code stays 0.
        withQuestions.reportError(found, new NetThrowable(1002, ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, found.getValue().getCode());

        // A state without questions goes straight to the empty status on its first advance.
        assertEquals("step_end_empty_data", statusAfter(new ResultPageState(), new MutableLiveData<>()));

        MutableLiveData<CallResult<ResultPageState>> failed = new MutableLiveData<>();
        // With nothing posted yet, the error is delivered with code 1 and the NetThrowable's own
        // code as errorCode.
        new ResultPageState().reportError(failed, new NetThrowable(29999, "登录过期"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, failed.getValue().getCode());
        assertEquals(29999, failed.getValue().getErrorCode());
    }

    @Test
    public void errorViewShowsLimitNoResultUploadOrNetwork_andRetriesOnlyWhenOnline() {
        SearchSdk.getInstance().init(app, true, "rules-" + UUID.randomUUID());
        SearchMultiView view = new SearchMultiView(app);
        TextView title = view.findViewById(R.id.tv_title);
        View retry = view.findViewById(R.id.tv_status_btn);
        // A one-element array lets the anonymous callback count retries from inside the test.
        int[] retries = {0};
        view.setProtocol(new ResultCallback.EmptyResultCallback() {
            @Override
            public void onShow() {
                retries[0]++;
            }
        });

        // An HTTP 429 wrapped in a NetThrowable, with its message set, shows that message as both
        // the title and a toast, and the retry button is hidden.
        NetThrowable limit = new NetThrowable(new HttpException(Response.error(429, ResponseBody.create(null, ""))));
        limit.setMessage("今日搜题次数已用完");
        view.setViewErrorStatus(limit);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("今日搜题次数已用完", title.getText().toString());
        assertEquals("今日搜题次数已用完", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, retry.getVisibility());

        // Code 188888 selects the not-found title whatever the throwable's message is.
        view.setViewErrorStatus(new NetThrowable(188888, "解答失败"));
        assertTrue(title.getText().toString().startsWith("抱歉同学，没搜到这道题。"));

        // Code 1002 selects the upload-failure title; while the device is online, retry calls
        // onShow once.
        view.setViewErrorStatus(new NetThrowable(1002, ""));
        assertEquals("糟糕！图片上传失败了", title.getText().toString());
        retry.performClick();
        assertEquals(1, retries[0]);

        // With no active network, the retry click does not reach onShow, so the count stays 1, and
        // the network message is toasted instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        view.setViewErrorStatus(new NetThrowable(9999, "网络不给力，请稍后重试"));
        assertEquals("糟糕！网络开小差了", title.getText().toString());
        retry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, retries[0]);
        assertEquals("网络不给力，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void questionJsonCarriesThePictureUrlAndPgcData() throws Exception {
        Question question = new Question();
        question.pgc_data = Collections.singletonMap("video", "v-1");
        JSONObject json = new JSONObject(new QuestionJsonBuilder()
                .setPicUrl("https://img.example/q.jpg").fillFromQuestion(question).toJson());
        // The JSON key is "picurl", and pgc_data is nested as an object that keeps its map
        // entries.
        assertEquals("https://img.example/q.jpg", json.getString("picurl"));
        assertEquals("v-1", json.getJSONObject("pgc_data").getString("video"));
    }

    @Test
    public void footerErrorViewRetriesThroughTheAdaptersListener() {
        int[] retries = {0};
        // A list holding only a FooterState makes position 0 the footer view type.
        ResultListAdapter adapter = new ResultListAdapter(app, new ArrayList<>(Collections.singletonList(new FooterState())));
        adapter.setFooterRetryListener(() -> retries[0]++);
        ViewGroup footer = (ViewGroup) adapter.onCreateViewHolder(new FrameLayout(app), adapter.getItemViewType(0)).itemView;
        // Its rows: empty, loading, no more, error.
        footer.getChildAt(3).performClick();
        assertEquals(1, retries[0]);
    }
}
