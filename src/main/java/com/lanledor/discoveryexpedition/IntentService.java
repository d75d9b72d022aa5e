package com.lanledor.discoveryexpedition;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.fingerpush.android.FingerNotification;
import com.fingerpush.android.FingerPushFcmListener;
import com.fingerpush.android.FingerPushManager;
import com.lanledor.discoveryexpedition.activity.home.HomeActivity;
import com.lanledor.discoveryexpedition.common.util.ComUtilManager;
import com.salesforce.marketingcloud.MarketingCloudSdk;

import util.Logger;

import java.util.Map;

/**
 * Receives FCM messages through Finger Push. It sends Marketing Cloud payloads to that SDK and
 * shows all others as Finger Push notifications.
 */
public class IntentService extends FingerPushFcmListener {
    private final String logTag = "HomeActivity";

    /**
     * 일반 FCM 푸시 메시지를 받았을 때 호출되는 메서드
     * SFMC 메시지인지 아닌지 구분하여 다른 처리 수행
     * @param context 컨텍스트
     * @param data 푸시 메시지 데이터
     */
    @Override
    public void onMessage(Context context, Bundle data) {
        // Finger Push 푸시 메시지 수신 시 호출되는 메서드
        Logger.debug(logTag, "onMessage");

        // A message counts as Marketing Cloud only when its _sid value is "SFMC" in any case. A
        // missing key or a null map falls through to the Finger Push path.
        if (isSfmcMessage(data)) { // SFMC 메시지인 경우
            MarketingCloudSdk.requestSdk(new MarketingCloudSdk.WhenReadyListener() {
                @Override
                public void ready(@NonNull MarketingCloudSdk sdk) {
                    // The bundle is converted again here because handleMessage takes a string map.
                    final Map<String, String> message = ComUtilManager.bundleToMap(data); // SFMC 메시지 파싱

                    sdk.getPushMessageManager().handleMessage(message); // Marketing Cloud SDK를 통한 메시지 처리
                }
            });
        } else { // 일반 푸시 메시지인 경우
            showPushNotification(data);
        }
    }

    /**
     * 새로운 토큰 생성 시 호출되는 메서드
     * Finger Push 및 Marketing Cloud에 새로운 토큰 등록
     * @param token 새로운 FCM 토큰
     */
    @Override
    public void onNewToken(String token) {
        // super keeps Finger Push's token handling. The same token is then given to Marketing
        // Cloud once it is ready, so both services can reach this device.
        super.onNewToken(token); // Finger Push 토큰 업데이트 처리

        // Marketing Cloud 준비 완료 후 토큰 설정
        MarketingCloudSdk.requestSdk(new MarketingCloudSdk.WhenReadyListener() {
            @Override
            public void ready(@NonNull MarketingCloudSdk sdk) {
                // Marketing Cloud에 토큰 전송
                sdk.getPushMessageManager().setPushToken(token);
            }
        });
    }

    /**
     * 일반 FCM 메시지를 처리하는 메서드
     * Finger Push 알림 표시 및 처리
     * @param bundle 푸시 메시지 데이터
     */
    private void showPushNotification(Bundle bundle) {
        Intent intent = new Intent(this, HomeActivity.class);
        // 액티비티 실행 시 플래그 설정
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Logger.info(logTag,bundle.getString("data.weblink"));
        // 전달받은 데이터 값으로 세팅되도록 intent에 추가
        intent.putExtra("msgTag", FingerPushManager.getMessageId(bundle));
        intent.putExtra("mode", FingerPushManager.getPushMode(bundle));
        intent.putExtra("lCode", FingerPushManager.getMessageLabel(bundle));

        // weblink is null when the key is absent and is passed on as is.
        String strWeblink = (String)bundle.get("data.weblink");
        intent.putExtra("weblink", strWeblink);

        int flag;

        // Android 버전 별 적용
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_CANCEL_CURRENT;
        }

        // 펜딩 인텐트 생성 (푸시 알림 클릭 시 실행할 Intent)
        PendingIntent pIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, flag);

        // Finger Push 알림 설정
        FingerNotification noti = new FingerNotification(this);
        noti.setNotificationIdentifier((int) System.currentTimeMillis());
        noti.setIcon(R.mipmap.ic_notification_small);
        noti.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_notification_large));
        noti.setColor(Color.rgb(25,53,91));
        // Android 8.0 이상에서는 채널 생성 필요
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android 8.0.
            noti.createChannel("channel_id", "channel_name");
        }
        // 진동 설정
        long[] vibrate = {0, 500, 600, 1000};
        noti.setVibrate(vibrate);
        // LED 조명 설정
        noti.setLights(Color.parseColor("#ffff00ff"), 500, 500);
        noti.showNotification(bundle, pIntent); // 알림 표시
    }

    /**
     * 전달받은 Bundle이 SFMC 메시지인지 확인
     * @param data 푸시 메시지 데이터
     * @return SFMC 메시지 여부
     */
    private static boolean isSfmcMessage(Bundle data) {
        final Map<String, String> message = ComUtilManager.bundleToMap(data); // 메시지 파싱
        return message != null && isSfmcPayload(message); // SFMC 페이로드 확인
    }

    /**
     * SFMC 페이로드 확인
     * @param data 파싱된 메시지 데이터
     * @return SFMC 페이로드 여부
     */
    private static boolean isSfmcPayload(Map<String, String> data) {
        return data != null && "SFMC".equalsIgnoreCase(data.get("_sid")); // 메시지의 소스가 SFMC인지 확인
    }
}
