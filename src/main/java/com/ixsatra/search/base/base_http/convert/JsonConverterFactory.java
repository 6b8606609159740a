/*
 * Supplies Retrofit with Gson-based converters. Requests are written as JSON by
 * RequestBodyConverter. Responses are parsed by ResponseBodyConverter, which also receives the
 * relative path from the method's HTTP annotation to use as error context. Instances come only
 * from the static factories, and the private constructor rejects a null Gson.
 */
package com.ixsatra.search.base.base_http.convert;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.OPTIONS;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * 定义json序列化和反序列化方式（GSON）
 */
public class JsonConverterFactory extends Converter.Factory {
    /**
     * Create an instance using a default {@link Gson} instance for conversion. Encoding to JSON and
     * decoding from JSON (when no charset is specified by a header) will use UTF-8.
     */
    public static JsonConverterFactory createDefault() {
        // A plain new Gson with default settings, so no custom type adapters or naming policies
        // apply.
        return create(new Gson());
    }
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // The adapter is looked up for each declared parameter type, and the unchecked cast lets
        // the generic converter accept any type.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new RequestBodyConverter<>(gson, (TypeAdapter<Object>) adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        // Method annotations are scanned here so a failed response can name the endpoint it came
        // from.
        return new ResponseBodyConverter<>(gson, (TypeAdapter<Object>) adapter, resolveHttpPath(annotations));
    }
    /**
     * Create an instance using {@code gson} for conversion. Encoding to JSON and
     * decoding from JSON (when no charset is specified by a header) will use UTF-8.
     */
    public static JsonConverterFactory create(Gson gson) {
        return new JsonConverterFactory(gson);
    }
    private final Gson gson;

    private JsonConverterFactory(Gson gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    /**
     * Returns the value of the first HTTP-method annotation found, for example GET("user/info")
     * yields user/info. The result is empty when the array is null or empty, or when no such
     * annotation is present.
     */
    private String resolveHttpPath(Annotation[] annotations) {
        if (annotations == null || annotations.length == 0) {
            return "";
        }
        try {
            for (Annotation annotation : annotations) {
                if (annotation instanceof DELETE) {
                    return ((DELETE) annotation).value();
                } else if (annotation instanceof  GET){
                    return ((GET) annotation).value();
                } else if (annotation instanceof  HEAD){
                    return ((HEAD) annotation).value();
                } else if (annotation instanceof  PATCH){
                    return ((PATCH) annotation).value();
                } else if (annotation instanceof  POST){
                    return ((POST) annotation).value();
                } else if (annotation instanceof  PUT){
                    return ((PUT) annotation).value();
                } else if (annotation instanceof  OPTIONS){
                    return ((OPTIONS) annotation).value();
                }
            }
        } catch (Exception e){
            // Any failure is printed and the method falls through to the empty path, so converter
            // creation still goes ahead.
            e.printStackTrace();
        }
        return "";
    }
}
