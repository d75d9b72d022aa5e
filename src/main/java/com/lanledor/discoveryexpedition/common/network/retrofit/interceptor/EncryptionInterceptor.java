/*
 * Rewrites each outgoing OkHttp request that carries a body. The body is written into an Okio
 * buffer, read back as UTF-8 text, and passed through encrypt. The result is wrapped in a new body
 * typed as JSON with UTF-8 charset. The rebuilt request keeps the original method and its other
 * headers, but gets Content-Type and Content-Length from the new body before the chain proceeds.
 * Requests with no body go on untouched.
 */
package com.lanledor.discoveryexpedition.common.network.retrofit.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * <pre>
 * EncryptionInterceptor
 * endbody 암호화
 * header 수정(Content-Type, Content-Length)
 * </pre>
 */
public class EncryptionInterceptor implements Interceptor {
    private final String TAG = EncryptionInterceptor.class.getSimpleName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        // Get request body
        RequestBody oldRequestBody = originalRequest.body();
        if (oldRequestBody == null) {
            return chain.proceed(originalRequest);
        }

        // Writing into a buffer is how the body's bytes are reached. The text is always decoded as
        // UTF-8, whatever charset the original content type named.
        Buffer buffer = new Buffer();
        oldRequestBody.writeTo(buffer);
        String strOldBody = buffer.readUtf8();

        String strEndBody = encrypt(strOldBody);

        Log.i(TAG, "strOldBody length:" + strOldBody.length());
        Log.i(TAG, "strEndBody length:" + strEndBody.length());
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

        // The original Content-Type is replaced by JSON whatever it was before. The Content-Length
        // header is taken from the new body's length.
        RequestBody requestBody = RequestBody.create(mediaType, strEndBody);

        // header 수정내용 추가
        Request.Builder actualRequest = originalRequest.newBuilder()
                .header("Content-Type", requestBody.contentType().toString())
                .header("Content-Length", String.valueOf(requestBody.contentLength()))
                .method(originalRequest.method(), requestBody);

        return chain.proceed(actualRequest.build());
    }

    private static String encrypt(final String orgString) {
        // TODO 암호화 처리 구현필요
        return orgString;
    }

}
