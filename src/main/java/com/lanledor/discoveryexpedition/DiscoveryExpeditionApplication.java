package com.lanledor.discoveryexpedition;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.lanledor.discoveryexpedition.activity.home.HomeActivity;
import com.lanledor.discoveryexpedition.activity.home.model.SalesforceSettingModel;
import com.lanledor.discoveryexpedition.common.util.SalesforceManager;
import com.salesforce.marketingcloud.InitializationStatus;
import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions;
import com.salesforce.marketingcloud.notifications.NotificationManager;
import com.salesforce.marketingcloud.notifications.NotificationMessage;
import com.salesforce.marketingcloud.registration.Registration;
import com.salesforce.marketingcloud.registration.RegistrationManager;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkModuleConfig;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;

import util.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * Discovery Expedition 애플리케이션 엔트리 포인트
 * - Salesforce Marketing Cloud SDK 초기화
 * - 푸시 알림 처리 설정
 */
public class DiscoveryExpeditionApplication extends BaseApplication implements
        MarketingCloudSdk.InitializationListener,
        RegistrationManager.RegistrationEventListener,
        NotificationManager.NotificationBuilder,
        NotificationManager.ShouldShowNotificationListener {

    /**
     * 애플리케이션 시작 시 Marketing Cloud SDK 초기화
     */
    @Override
    public void onCreate() {
        // BaseApplication's own setup runs before the Marketing Cloud SDK is configured from this
        // context.
        super.onCreate();

        Logger.debug("HomeActivity", "DiscoveryExpeditionApplication.onCreate");

        // Marketing Cloud SDK 설정 및 초기화
        configureMarketingCloud();
    }

    public boolean sdkConfigured = false;

    /**
     * Marketing Cloud SDK 초기화 완료 콜백
     * @param startStatus SDK 초기화 상태
     */
    @Override
    public void complete(@NonNull InitializationStatus startStatus) {
    }

    /**
     * Marketing Cloud SDK 구성
     */
    private void configureMarketingCloud() {
        // Application id, access token, sender id and server URL all come from the loaded
        // settings and go into the push module config unchanged.
        SalesforceSettingModel config = SalesforceManager.getInstance(this).getSetting();

        SFMCSdkModuleConfig.Builder builder = new SFMCSdkModuleConfig.Builder();
        builder.setPushModuleConfig(
                MarketingCloudConfig.builder()
                        .setApplicationId(config.getApplicationId())
                        .setAccessToken(config.getAccessToken())
                        .setSenderId(config.getSenderId())
                        .setMarketingCloudServerUrl(config.getCloudServerUrl())
                        .setNotificationCustomizationOptions(
                                NotificationCustomizationOptions.create(
                                        R.mipmap.ic_notification_small,
                                        (context, message) -> createNotificationPendingIntent(context, message),
                                        (context, message) -> getNotificationChannelId(context, message)
                                )
                        )
                        .setUrlHandler((context, url, title) -> createUrlPendingIntent(context, url, title))
                        .build(this)
        );

        // The configuration is registered before requestSdk, so the ready callback below only gets
        // an SDK built from this config and only then enables push.
        SFMCSdk.configure(this, builder.build());

        SFMCSdk.requestSdk(sdk -> enablePushWhenReady(sdk));
        MarketingCloudSdk.requestSdk(sdk -> {
            sdk.getRegistrationManager().registerForRegistrationEvents(this);
            sdk.getNotificationManager().setShouldShowNotificationListener(this);
        });
    }

    /**
     * URL Pending Intent 생성
     * 푸시 메시지의 URL을 처리하기 위한 Intent 생성
     * @param context 컨텍스트
     * @param url 처리할 URL
     * @param title URL 제목
     * @return PendingIntent 객체
     */
    private static PendingIntent createUrlPendingIntent(Context context, @NonNull String url, @NonNull String title) {
        Logger.debug("HomeActivity", "url:" + url);
        // A random request code keeps this link's PendingIntent apart from earlier ones, so
        // FLAG_UPDATE_CURRENT does not replace their extras.
        return PendingIntent.getActivity(context, new Random().nextInt(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 푸시 등록 정보를 받았을 때 호출되는 콜백
     * 등록 정보를 로그로 기록
     * @param registration 푸시 알림 등록 정보
     * @throws JSONException JSON 오류 발생 시
     */
    @Override
    public void onRegistrationReceived(@NonNull Registration registration) throws JSONException {
        // Runs each time a registration arrives, not only the first, so a page view is tracked for
        // every registration event.
        MarketingCloudSdk.getInstance().getAnalyticsManager().trackPageView("data://RegistrationEvent", "Registration Event Completed");
        Logger.debug("HomeActivity", registration.toString());
        Logger.debug("HomeActivity", String.format("Last sent: %1$d", System.currentTimeMillis()));
    }

    /**
     * 알림 빌더 설정
     * @param context 컨텍스트
     * @param notificationMessage 알림 메시지 데이터
     * @return NotificationCompat.Builder 객체
     */
    @Override
    public NotificationCompat.Builder setupNotificationBuilder(@NonNull Context context, @NonNull NotificationMessage notificationMessage) {
        Logger.debug("HomeActivity", "setupNotificationBuilder");

        // 기본 알림 빌더 생성
        NotificationCompat.Builder builder = NotificationManager.getDefaultNotificationBuilder(
                context, notificationMessage, NotificationManager.createDefaultNotificationChannel(context), R.mipmap.ic_notification_default);

        // 메시지의 커스텀 키 값 가져오기
        Map<String, String> customKeys = notificationMessage.customKeys();

        // 'category' 및 'sale_date' 데이터가 있고 'sale'인 경우 달력 이벤트 Intent 생성
        if (customKeys.containsKey("category") && customKeys.containsKey("sale_date") && "sale".equalsIgnoreCase(customKeys.get("category"))) {
            // sale_date is read as year-month-day in the device time zone, so the result is local
            // midnight of that day. Parsing is lenient, so out-of-range fields roll over.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getDefault());

            try {
                Date saleDate = dateFormat.parse(customKeys.get("sale_date"));

                Intent calendarIntent = new Intent(Intent.ACTION_INSERT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, saleDate.getTime())
                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, saleDate.getTime())
                        .putExtra(CalendarContract.Events.TITLE, customKeys.get("event_title"))
                        .putExtra(CalendarContract.Events.DESCRIPTION, customKeys.get("alert"))
                        .putExtra(CalendarContract.Events.HAS_ALARM, 1)
                        .putExtra(CalendarContract.Events.ALL_DAY, true);
                builder.addAction(android.R.drawable.ic_menu_my_calendar, context.getString(R.string.calendar_add),
                        PendingIntent.getActivity(context, new Random().nextInt(), calendarIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            } catch (ParseException e) {
                // A malformed sale_date is only logged. The notification is still built and shown.
                Logger.error("HomeActivity", e.getMessage(), e);
            }
        }

        return builder;
    }

    /**
     * 메시지 표시 여부 결정
     * @param notificationMessage 알림 메시지 데이터
     * @return true: 표시, false: 표시하지 않음
     */
    @Override
    public boolean shouldShowNotification(NotificationMessage notificationMessage) {
        Logger.debug("HomeActivity","shouldShowNotification");
        Logger.debug("HomeActivity","title:" + notificationMessage.title());
        // Every message is shown. The title is only logged.
        return true;
    }

    /**
     * Notification Pending Intent 생성
     * 푸시 알림 클릭 시 실행될 Intent 생성
     * @param context 컨텍스트
     * @param message 알림 메시지
     * @return PendingIntent 객체
     */
    private static PendingIntent createNotificationPendingIntent(Context context, NotificationMessage message) {
        Random rand = new Random(); // 랜덤 ID 생성
        @Nullable String uriString = message.url(); // 메시지에서 URL 추출
        Logger.debug("HomeActivity", "getNotificationPendingIntent:" + uriString);
        // A null or empty URL becomes "", so HomeActivity always receives a non-null weblink
        // extra.
        String weblink = TextUtils.isEmpty(uriString) ? "":uriString; // URL이 비어있으면 빈 문자열 사용
        final Intent intent = new Intent(context, HomeActivity.class); // 홈 액티비티로 이동

        intent.putExtra("msgTag", message.id());
        // mode "salesforce" and an empty lCode set these taps apart from Finger Push ones, whose
        // mode and label come from the push bundle.
        intent.putExtra("mode", "salesforce");
        intent.putExtra("lCode", "");
        intent.putExtra("weblink", weblink);

        // CLEAR_TOP | SINGLE_TOP 설정
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_IMMUTABLE declares mutability, which Android 12 and later require for every
        // PendingIntent.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        final PendingIntent contentIntent = PendingIntent.getActivity(context, rand.nextInt(), intent, flag);

        // Callers get the SDK wrapper around contentIntent, so the open is tracked for analytics
        // before the tap reaches HomeActivity.
        return NotificationManager.redirectIntentForAnalytics(context, contentIntent, message, true); // Analytics 태깅
    }

    /**
     * 알림 채널 ID 가져오기
     * @param context 컨텍스트
     * @param message 알림 메시지
     * @return 채널 ID
     */
    private static String getNotificationChannelId(Context context, NotificationMessage message) {
        // Messages with a URL use the channel "UrlNotification". Only messages without a URL use
        // the SDK default channel.
        if (TextUtils.isEmpty(message.url())) {
            return NotificationManager.createDefaultNotificationChannel(context);
        } else {
            return "UrlNotification";
        }
    }

    /**
     * 푸시 모듈의 푸시 메시지를 enable 시키는 구현
     * @param push 푸시 모듈
     */
    private static void enablePush(final PushModuleInterface push) {
        PushMessageManager pushMessageManager = push.getPushMessageManager();
        pushMessageManager.enablePush();
    }

    /**
     * SFMC SDK 준비 완료 시 푸시 활성화
     * @param mcSdk SFMC SDK 인스턴스
     */
    private static void enablePushWhenReady(final SFMCSdk mcSdk) {
        mcSdk.mp(pushModuleInterface -> {
            enablePush(pushModuleInterface);
        });
    }
}
