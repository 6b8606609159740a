/*
 * Declares three POST endpoints as Retrofit calls, each returned as an RxJava Observable that only
 * makes the request once subscribed. Photo search sends multipart form fields plus one image part.
 * Feedback sends URL-encoded fields. The vision call sends one object body, serialised by the
 * configured converter, and gets the raw response back.
 */
package com.ixsatra.search.api;

import com.ixsatra.search.base.base_http.entity.ResultEntity;
import com.ixsatra.search.entity.TakePhotoRecognitionResult;
import com.ixsatra.search.params.VisionChatParam;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * The search service's endpoints. visionChat carries the BaseUrlName header, so BaseUrlCallFactory
 * sends it to the agent URL instead of the base URL.
 */
public interface SearchService {

    /**
     * Each map entry becomes its own form part named by its key, next to the separate image part.
     */
    @Multipart
    @POST("api/search/photo")
    Observable<ResultEntity<TakePhotoRecognitionResult>> searchByPhoto(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part image);

    /**
     * Each map entry is sent as one URL-encoded field.
     */
    @FormUrlEncoded
    @POST("api/search/feedback")
    Observable<ResultEntity<String>> submitFeedback(@FieldMap Map<String, String> params);

    /**
     * The reply comes back unparsed as a ResponseBody, so the caller reads it and must close it.
     */
    @Headers("BaseUrlName: AGENT")
    @POST("api/vision/chat")
    Observable<ResponseBody> visionChat(@Body VisionChatParam param);
}
