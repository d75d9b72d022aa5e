/*
 * Sends API requests through Retrofit and reports each result to an OnServerConnect listener,
 * while a shared loading dialog stays up as long as any request that asked for it is in flight.
 * request chooses the Retrofit method by the runtime class of the ComRequest, enqueues it and
 * records the Call in a static list. Show and hide steps travel as messages through a single
 * static RequestHandler, which counts visible requests. The dialog appears when the count leaves
 * zero; when the count returns to zero, the dialog is dismissed and stopRequest runs. All of this
 * state is static and shared by every caller.
 */
package com.lanledor.discoveryexpedition.common.network.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanledor.discoveryexpedition.common.network.retrofit.protocol.request.ComRequest;
import com.lanledor.discoveryexpedition.common.network.retrofit.protocol.request.TestRequest;
import com.lanledor.discoveryexpedition.common.network.retrofit.protocol.request.TestRequest2;
import com.lanledor.discoveryexpedition.common.network.retrofit.protocol.response.ComResponse;
import com.lanledor.discoveryexpedition.common.network.retrofit.protocol.response.TestResponse;
import com.lanledor.discoveryexpedition.common.network.retrofit.protocol.response.TestResponse2;
import com.lanledor.discoveryexpedition.common.ui.dialog.ComLoadingDialog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *  서버 API 요청 클래스
 *  서버 API 요청에 맞는 파라미터 구성 및 응답 처리
 */

public class ConnectServer {
    private static final String TAG = "ConnectServer";

    // UI 스레드 핸들러 메시지
    private static final int HANDLER_SHOW_DIALOG = 0;               // 로딩바 표시 핸들러
    /**
     * Each SHOW must be matched by a later CANCEL for the dialog count to return to zero.
     */
    private static final int HANDLER_CANCEL_DIALOG = 1;             // 로딩바 숨김 핸들러

    private static ComLoadingDialog mComLoadingDialog;
    private static RequestHandler mRequestHandler;                  // UI 핸들
    /**
     * Each request with isVisibleUI true overwrites this field, and it is read only when the SHOW
     * message is handled. The dialog therefore goes into the most recently stored manager.
     */
    private static FragmentManager mFragmentManager;
    /**
     * Non-null only after showProgressDialog has passed its checks at least once.
     * dismissProgressDialog uses it as the sign that a dialog was shown.
     */
    private static FragmentTransaction mFragmentTransaction;

    /**
     * Every enqueued Call is appended here and stays until stopRequest clears the list, whether or
     * not the call has finished.
     */
    private static ArrayList<Call> mCallList;
    /**
     * API 서버 응답시 리스너
     */
    public interface OnServerConnect {
        /**
         * API 서버의 응답값을 콜백함수 호출
         * @param response
         */
        void onServerResponse(ComResponse response);

        /**
         * 요청이 실패했거나 응답이 성공이 아닐 경우 콜백함수 호출
         * @param responseCode 응답코드 (요청 실패 시 0)
         * @param comRequest 요청객체
         */
        void onServerFailure(int responseCode, ComRequest comRequest);
    }

    /**
     * 서버 API 요청 (로딩바 표시)
     * @param context
     * @param comRequest
     * @param listener
     * @param fragmentManager
     */
    public static void request(final Context context, final ComRequest comRequest, final OnServerConnect listener, FragmentManager fragmentManager) {
        //기본적으로 UI표시 메시지 사용
        request(context, comRequest, listener, fragmentManager, true);
    }

    /**
     * 서버 API 요청
     * @param context
     * @param comRequest
     * @param listener
     * @param fragmentManager
     * @param isVisibleUI
     */
    public static void request(final Context context, final ComRequest comRequest, final OnServerConnect listener, FragmentManager fragmentManager, boolean isVisibleUI) {
        // 전역변수를 통한 init
        if(mCallList == null){
            mCallList = new ArrayList<>();
        }

        if(mRequestHandler == null){
            // The no-argument Handler constructor binds to the looper of the calling thread. The
            // first request must therefore come from a thread with a looper, and all dialog work
            // then runs on that thread.
            mRequestHandler = new RequestHandler();
        }

        if(isVisibleUI) {
            // 로딩바 및 서버요청 기능 활성화
            mFragmentManager = fragmentManager;
            // The message is queued rather than handled at once, so the dialog appears after this
            // method has returned.
            mRequestHandler.sendEmptyMessage(HANDLER_SHOW_DIALOG);
        }

        // A new DefaultRestClient is made on each call, so its cached service is not shared
        // between requests, and a new OkHttp client and Retrofit instance are built every time.
        DefaultRestClient<ApiServerInterface> mDefaultRestClient = new DefaultRestClient<>();
        final ApiServerInterface apiService = mDefaultRestClient.getRestClient(ApiServerInterface.class, context);

        // TEST PROTOCOL
        if(comRequest instanceof TestRequest) {
            Log.i(TAG, "TestRequest");
            final TestRequest testRequest = (TestRequest)comRequest;
            // Gson serializes the request into the POST body. enqueue runs the call off the
            // calling thread, and Retrofit delivers the callbacks on the Android main thread.
            Call<TestResponse> query = apiService.testProtocol(testRequest);
            query.enqueue(new Callback<TestResponse>() {
                @Override
                public void onResponse(Call<TestResponse> call, Response<TestResponse> response) {
                    Log.i(TAG, "TestResponse");
                    // For requests that showed the loading bar, the hide message is sent before the
                    // listener runs, on success and on failure alike.
                    if(isVisibleUI) mRequestHandler.sendEmptyMessage(HANDLER_CANCEL_DIALOG);
                    // isSuccessful is true only for HTTP codes 200 to 299. Any other code, for
                    // example 404, goes to onServerFailure with that code.
                    if(!response.isSuccessful()) {
                        Log.e(TAG, "TestResponse not Successful.");
                        listener.onServerFailure(response.code(), testRequest);
                    } else {
                        listener.onServerResponse(response.body());
                    }
                }

                @Override
                public void onFailure(Call<TestResponse> call, Throwable t) {
                    Log.e(TAG, "TestResponse Failure.");
                    if(isVisibleUI) mRequestHandler.sendEmptyMessage(HANDLER_CANCEL_DIALOG);
                    // A transport error, such as a timeout or a call cancelled by stopRequest,
                    // reports 0 instead of an HTTP code.
                    listener.onServerFailure(0, testRequest);
                }
            });
            // The Call is recorded after enqueue so that stopRequest can cancel it while it is
            // still running.
            mCallList.add(query);
        } else if(comRequest instanceof TestRequest2) {
            Log.i(TAG, "TestRequest2");
            final TestRequest2 testRequest2 = (TestRequest2)comRequest;
            // Follows the same flow as the branch above, using the second protocol's request and
            // response types.
            Call<TestResponse2> query = apiService.testProtocol2(testRequest2);
            query.enqueue(new Callback<TestResponse2>() {
                @Override
                public void onResponse(Call<TestResponse2> call, Response<TestResponse2> response) {
                    Log.i(TAG, "TestResponse");
                    if(isVisibleUI) mRequestHandler.sendEmptyMessage(HANDLER_CANCEL_DIALOG);
                    if(!response.isSuccessful()) {
                        Log.e(TAG, "TestResponse not Successful.");
                        listener.onServerFailure(response.code(), testRequest2);
                    } else {
                        listener.onServerResponse(response.body());
                    }
                }

                @Override
                public void onFailure(Call<TestResponse2> call, Throwable t) {
                    Log.e(TAG, "GetAccessTermRequest Failure.");
                    if(isVisibleUI) mRequestHandler.sendEmptyMessage(HANDLER_CANCEL_DIALOG);
                    listener.onServerFailure(0, testRequest2);
                }
            });
            mCallList.add(query);

          // 이외의 클래스가 들어온다면 에러 로그를 발생시킨다.
        } else {
            // No call is made for any other request type, and neither listener method runs.
            Log.e(TAG, "Not Request Class");
        }
    }

    /**
     * Counts visible requests whose hide message has not yet been handled. It is read and changed
     * only inside handleMessage, on the handler's thread.
     */
    private static int requestCount = 0;
    static class RequestHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Log.i(TAG, "RequestHandler handleMessage");
            switch (msg.what) {
                case HANDLER_SHOW_DIALOG:
                    // Only the first of overlapping visible requests shows the dialog. For
                    // example, two requests in flight give a count of 2 and a single dialog.
                    if(requestCount==0){
                        showProgressDialog(mFragmentManager);
                    }
                    requestCount++;
                    break;
                case HANDLER_CANCEL_DIALOG:
                    // Only requests that sent a show send a hide. At zero, every call still listed
                    // is cancelled and the list emptied.
                    if(--requestCount <= 0) {
                        // Resetting to zero keeps the counter from going negative when more hides
                        // arrive than shows.
                        requestCount = 0;
                        dismissProgressDialog();
                        stopRequest();
                    }
                    break;
            }
        }
    }

    /**
    * 진행 중인 서버 API 요청 중단
    */
    public static void stopRequest(){
        // Calls already cancelled are skipped.
        if(mCallList != null && mCallList.size() != 0) {
            for(Call call : mCallList) {
                if(call != null) {
                    if(!call.isCanceled()) {
                        call.cancel();
                    }
                }
            }
            mCallList.clear();
        }
    }

    private static void showProgressDialog(FragmentManager fragmentManager) {
        Log.i(TAG, "showProgressDialog");
        // With no manager, nothing is shown, although the counter in RequestHandler is still
        // raised.
        if (fragmentManager == null) return;

        if (mComLoadingDialog == null) {
            mComLoadingDialog = ComLoadingDialog.newInstance(2);
        }
        // 이미 등록된 경우는 return
        else if (mComLoadingDialog.isAdded()) {
            // Returning here keeps the same dialog fragment from being added a second time.
            return ;
        }

        mFragmentTransaction = fragmentManager.beginTransaction();
        mFragmentTransaction.add(mComLoadingDialog, "LoadingDialog");
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, where a plain commit would throw.
        mFragmentTransaction.commitAllowingStateLoss();
    }

    private static void dismissProgressDialog() {
        Log.i(TAG, "dismissProgressDialog");
        // Nothing is dismissed until a show has built a transaction.
        if(mFragmentTransaction != null) {
            mComLoadingDialog.dismissAllowingStateLoss();
            mFragmentTransaction.remove(mComLoadingDialog);
        }
    }
}
