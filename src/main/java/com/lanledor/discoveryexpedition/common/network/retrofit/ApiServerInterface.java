/*
 * Declares the Retrofit calls to the API server. ConnectServer chooses one by the class of the
 * request and enqueues the Call it returns.
 */
package com.lanledor.discoveryexpedition.common.network.retrofit;

import com.lanledor.discoveryexpedition.common.network.retrofit.protocol.request.TestRequest;
import com.lanledor.discoveryexpedition.common.network.retrofit.protocol.request.TestRequest2;
import com.lanledor.discoveryexpedition.common.network.retrofit.protocol.response.TestResponse;
import com.lanledor.discoveryexpedition.common.network.retrofit.protocol.response.TestResponse2;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Api 서버의 프로토콜과의 통신방식 인터페이스
 */
public interface ApiServerInterface {

    /**
     * 테스트 프로토콜
     */
    @POST("/itpouch/checkAccessTermRevision.do")
    Call<TestResponse> testProtocol(@Body TestRequest testRequest);

    /**
     * Posts to the same path as testProtocol; the leading slash resolves the path from the server
     * root. Only the body and response types differ.
     */
    @POST("/itpouch/checkAccessTermRevision.do")
    Call<TestResponse2> testProtocol2(@Body TestRequest2 testRequest);

}
