/*
 * Gives the result page its recognition data and sends feedback and vision-chat requests.
 * loadResult maps PicSearchRequester's current LiveData so that each delivered CallResult also
 * updates the cached ResultPageState returned by getResult. getResultLiveData returns that mapped
 * LiveData, or null before loadResult runs. The two request methods register their observers with
 * addDisposable.
 */
package com.ixsatra.search.result.logic;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.ixsatra.search.api.SearchService;
import com.ixsatra.search.base.base_http.HttpManager;
import com.ixsatra.search.base.base_http.entity.ResultEntity;
import com.ixsatra.search.base.base_http.exception.NetThrowable;
import com.ixsatra.search.base.base_http.jetpack.BaseViewModel;
import com.ixsatra.search.base.base_http.jetpack.CallResult;
import com.ixsatra.search.base.base_http.observer.HttpResultObserver;
import com.ixsatra.search.base.base_http.util.RxSchedulers;
import com.ixsatra.search.base.kLog.api.KLog;
import com.ixsatra.search.base.toast.ToastUtil;
import com.ixsatra.search.entity.PicSearchBean;
import com.ixsatra.search.entity.ResultBean;
import com.ixsatra.search.params.VisionChatParam;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.ResponseBody;

public class ResultViewModel extends BaseViewModel {

    private ResultPageState result;
    private MediatorLiveData<CallResult<ResultPageState>> resultLiveDataHolder;

    public ResultPageState getResult() {
        return result;
    }

    public LiveData<CallResult<ResultPageState>> getResultLiveData() {
        return resultLiveDataHolder;
    }

    public LiveData<CallResult<ResultPageState>> loadResult(ResultBean resultBean) {

        String headerImagePath = resultBean.getHeaderImagePath();
        PicSearchBean picSearchBean = resultBean.getPicSearchBean();

        // Transformations.map runs its function only while the returned LiveData is observed, so
        // result is updated only for an observed page; each call replaces the stored holder.
        resultLiveDataHolder = (MediatorLiveData<CallResult<ResultPageState>>) Transformations.map(
                Objects.requireNonNull(obtainRecognitionData(headerImagePath, picSearchBean)), callResult -> {
                    result = callResult.getData();
                    return callResult;
                });
        return resultLiveDataHolder;
    }

    private MutableLiveData<CallResult<ResultPageState>> obtainRecognitionData(String headerImagePath, PicSearchBean picSearchBean) {

        // The requester's current LiveData is reused as it is; requestRecognition is called only
        // when this getter returns null, and the new instance is then read back.
        MutableLiveData<CallResult<ResultPageState>> data = PicSearchRequester.getResultLiveData();
        if (null == data) {
            KLog.debug("take-cut...ready");
            PicSearchRequester.requestRecognition(headerImagePath,picSearchBean);
            data = PicSearchRequester.getResultLiveData();
        }
        if (null == data) {
            return null;
        }

        return data;
    }

    public void submitFeedback(String imageId) {
        // Errors are logged with their message and shown to the user as a retry toast.
        HttpResultObserver<ResultEntity<String>> resultEntityHttpResultObserver = new HttpResultObserver<ResultEntity<String>>() {
            @Override
            protected void handleError(NetThrowable netError) {
                KLog.info("feedback error: " + netError.getMessage());
                ToastUtil.show("反馈失败, 请稍后重试");
            }

            @Override
            protected void handleResult(ResultEntity<String> response) {
                KLog.debug("feedback success:" + response.toString());
                ToastUtil.show("反馈成功");
            }
        };

        Map<String,String> params = new HashMap<>();
        // The image id is the only parameter; success and failure reach the user only by toast.
        params.put("image_id", imageId);

        HttpManager.create(SearchService.class)
                .submitFeedback(params)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(resultEntityHttpResultObserver);

        addDisposable(resultEntityHttpResultObserver);
    }

    public void sendVisionChat(String prompt, HttpResultObserver<ResponseBody> httpResultObserver) {
        // The caller's observer receives the raw ResponseBody and is also tracked through
        // addDisposable.
        VisionChatParam visionChatParam = VisionChatParam.createParams(prompt);
        HttpManager.create(SearchService.class)
                .visionChat(visionChatParam)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(httpResultObserver);

        addDisposable(httpResultObserver);
    }
}
