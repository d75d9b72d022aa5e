package com.lanledor.discoveryexpedition.common.network.retrofit;

import android.content.Context;

import com.lanledor.discoveryexpedition.common.ComAppConstant;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit2 초기 설정 클래스. protocol과 서버의 api 의 인터페이스를 도와주는 클래스
 */

public class DefaultRestClient<T> {

    /**
     * Cached per instance, not statically; each new DefaultRestClient builds its own OkHttp client
     * and Retrofit.
     */
    private T service;

    public DefaultRestClient() { }
    /**
     * 네트워크 통신에 사용되는 Retrofit 서비스 생성.
     * @param apiServerInterface
     * @param context
     * @return 생성된 api 서비스 (한 번 생성되면 재사용)
     */
    public T getRestClient(final Class<? extends T> apiServerInterface, final Context context) {
        // Later calls return the first service even when a different class is passed; context is
        // not used.
        if (service != null) {
            return service;
        }

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        if(ComAppConstant.RETROFIT_DEBUG) {
            // HTTP 통신 로그 출력
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // BODY level logs headers and full bodies of every request and response.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            httpClient.addInterceptor(logging);
        }

        httpClient.readTimeout(ComAppConstant.RETROFIT_READ_TIMEOUT, TimeUnit.SECONDS);                 // Read 응답시간
        httpClient.connectTimeout(ComAppConstant.RETROFIT_CONNECT_TIMEOUT, TimeUnit.SECONDS);           // Connect 응답시간

        // Endpoint paths starting with "/" resolve against the host of this base URL; Gson
        // converts request and response bodies.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ComAppConstant.SERVER_BASE_URL)                                    // 서버 Api 주소
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        service = retrofit.create(apiServerInterface);

        return service;
    }
}
