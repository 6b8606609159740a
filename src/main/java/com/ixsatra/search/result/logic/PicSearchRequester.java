/*
 * Uploads a photo for recognition and publishes the outcome as CallResult values. The image file
 * and its width and height go as a multipart request to SearchService.searchByPhoto on an io
 * thread. The response's data is turned into a ResultPageState, whose advanceStatus and
 * reportError post to the LiveData made for that request. ResultViewModel reads the current
 * instance through getResultLiveData.
 */
package com.ixsatra.search.result.logic;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.ixsatra.search.api.SearchService;
import com.ixsatra.search.base.base_http.HttpManager;
import com.ixsatra.search.base.base_http.exception.ApiException;
import com.ixsatra.search.base.base_http.exception.NetThrowable;
import com.ixsatra.search.base.base_http.jetpack.CallResult;
import com.ixsatra.search.base.base_http.observer.HttpResultObserver;
import com.ixsatra.search.base.kLog.api.KLog;
import com.ixsatra.search.entity.PicSearchBean;
import com.ixsatra.search.entity.Question;
import com.ixsatra.search.entity.TakePhotoRecognitionResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 拍照识别请求
 */
public class PicSearchRequester {

    /**
     * One shared instance for the whole process. Each requestRecognition replaces it; an older
     * instance gets only its own request's results.
     */
    private static MutableLiveData<CallResult<ResultPageState>> resultLiveData = new MediatorLiveData<>();

    static MutableLiveData<CallResult<ResultPageState>> getResultLiveData() {
        return resultLiveData;
    }

    /**
     * A result with questions posts twice: once from the transform (end_complete_data) and again
     * from handleResult (step_async_data). Without questions, only handleResult posts, with
     * step_end_empty_data.
     */
    public static void requestRecognition(String imagePath, PicSearchBean picSearchBean) {

        // The transform and the observer callbacks post to this request's own instance, so a
        // newer request's instance never receives them.
        MutableLiveData<CallResult<ResultPageState>> liveData = new MediatorLiveData<>();
        resultLiveData = liveData;
        ResultPageState pageData = new ResultPageState();

        Observable.just(imagePath)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<TakePhotoRecognitionResult>>() {
                    @Override
                    public ObservableSource<TakePhotoRecognitionResult> apply(@NonNull String path) throws Exception {
                        File file = new File(path);//按文件读（headerImagePath表示全路径）
                        // File.length is 0 for a missing file too, so both missing and empty
                        // images fail here with ApiException code 188888 and reach handleError.
                        if (file.length() <= 0) {
                            throw new ApiException("解答失败", 188888);
                        }

                        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
                        // The image is sent under the form field name image with the file's own
                        // name, typed image/jpg.
                        MultipartBody.Part part = MultipartBody.Part.createFormData("image", file.getName(), requestBody);
                        Map<String, RequestBody> params = new HashMap<>();
                        // Width and height are sent as plain-text parts built by TextBodyFactory.
                        params.put("image_width", TextBodyFactory.createTextBody(String.valueOf(picSearchBean.getWidth())));
                        params.put("image_height", TextBodyFactory.createTextBody(String.valueOf(picSearchBean.getHeight())));
                        return HttpManager.create(SearchService.class)
                                .searchByPhoto(params, part)
                                .map(entity -> entity.data);

                    }
                })

                .compose(transformResult(pageData, liveData))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResultObserver<ResultPageState>() {
                    @Override
                    protected void handleResult(ResultPageState resultPageData) {
                        // For results with questions, the transform has already moved the status
                        // to end_complete_data, so this call advances it to step_async_data.
                        pageData.advanceStatus(liveData);
                        KLog.verbose("ResultPageServicerequestRecognition success:" + resultPageData);
                    }

                    @Override
                    protected void handleError(NetThrowable netError) {
                        // reportError posts only while the status is still empty, so an error
                        // after the first post is not delivered.
                        pageData.reportError(liveData, netError);
                    }
                });
    }

    private static ObservableTransformer<TakePhotoRecognitionResult, ResultPageState> transformResult(
            ResultPageState pageData, MutableLiveData<CallResult<ResultPageState>> resultData) {
        return observable -> observable.map(takePhotoRecognitionResult -> {

            List<Question> questions = takePhotoRecognitionResult.questions;
            // An empty or missing question list keeps only the image URL, and the status stays
            // empty until handleResult advances it.
            if (null == questions || questions.isEmpty()) {

                pageData.setImageUrl(takePhotoRecognitionResult.image_url);
                return pageData;
            }
            // The response's imageid is stored as the state's text.
            pageData.setText(takePhotoRecognitionResult.imageid);

            // question id 索引设置为默认值0
            pageData.setRecognitionIndex(0);
            KLog.info("ResultPageServiceparseResultByQuestionArr: " + takePhotoRecognitionResult.questions);
            pageData.setQuestions(takePhotoRecognitionResult.questions);
            pageData.setImageUrl(takePhotoRecognitionResult.image_url);
            pageData.setOcrText(takePhotoRecognitionResult.ocr_text);

            if (null != resultData) {
                pageData.advanceStatus(resultData);
            }
            KLog.debug("take-cut...base_data");

            return pageData;
        });
    }

}
