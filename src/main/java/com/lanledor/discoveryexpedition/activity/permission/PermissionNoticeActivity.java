/*
 * Walks the user through a fixed chain of runtime permission requests and then a push consent
 * choice. The request button asks for location, and each launcher's result callback starts the
 * next request (media, then notifications) without checking what was granted. The last callback
 * opens a consent dialog. Agreeing or declining turns push on or off in Finger Push and Marketing
 * Cloud, writes three consent attributes to the Marketing Cloud registration, and closes the
 * activity with RESULT_OK once the Marketing Cloud SDK is ready.
 */
package com.lanledor.discoveryexpedition.activity.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.NetworkUtility;
import com.lanledor.discoveryexpedition.R;
import com.salesforce.marketingcloud.MarketingCloudSdk;

import util.AppInitializer;
import util.Logger;

import databinding.ActivityPermissionNoticeBinding;
import databinding.DialogPermissionNoticeBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PermissionNoticeActivity extends AppCompatActivity {
    private final String tag = getClass().getSimpleName();
    private ActivityPermissionNoticeBinding binding;

    /**
     * Second step of the chain; the location grant map is ignored. Camera is always requested,
     * while storage read and write are added only below Android 13 (API 33). For example, on API
     * 31 the array holds three permissions, but on API 34 it holds only CAMERA.
     */
    private void onLocationPermissionsResult(Map<String, Boolean> result) {
        List<String> permissions = new ArrayList<>();

        permissions.add(Manifest.permission.CAMERA);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        mediaPermissionLauncher.launch(permissions.toArray(new String[permissions.size()]));
    }

    /**
     * Launchers are created as field initializers so that registerForActivityResult runs before
     * the activity is started, which AndroidX requires.
     */
    private final ActivityResultLauncher<String> notificationPermissionLauncher =
            registerForActivityResult(
                    new RequestPermission(),
                    isGranted -> onNotificationPermissionResult(isGranted)
            );

    /**
     * The consent dialog follows whether notifications were granted or denied.
     */
    private void onNotificationPermissionResult(Boolean isGranted) {
        showConsentDialog(); //푸시동의여부 알럿
    }

    private ActivityResultLauncher<String[]> mediaPermissionLauncher =
            registerForActivityResult(
                    new RequestMultiplePermissions(),
                    result -> onMediaPermissionsResult(result)
            );

    /**
     * Third step; the media grant map is unused.
     */
    private void onMediaPermissionsResult(Map<String, Boolean> result) {
        // Notification permission
        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * First step of the chain, launched from the request button in onCreate.
     */
    private ActivityResultLauncher<String[]> locationPermissionLauncher =
            registerForActivityResult(
                    new RequestMultiplePermissions(),
                    result -> onLocationPermissionsResult(result)
            );

    // 뒤로가기시 앱 종료 확인
    @Override
    public void onBackPressed() {
        // Back press asks for confirmation instead of leaving.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.app_exit_question);
        builder.setPositiveButton(R.string.app_exit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                exitApp(dialog, which);
            }
        });
        builder.setNegativeButton(R.string.app_exit_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onDialogDismissed(dialog, which);
            }
        });
        // Without cancel, the dialog closes only through one of its two buttons, not through back
        // or an outside tap.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * finishAffinity closes this activity and any below it in the task that share its affinity.
     */
    private void exitApp(DialogInterface dialog, int which) {
        finishAffinity();
    }

    /**
     * Cancel only dismisses the dialog; the activity stays open.
     */
    private static void onDialogDismissed(DialogInterface dialog, int which) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppInitializer.getInstance().register(this);

        binding = ActivityPermissionNoticeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Fine and coarse location go into one request so the system can prompt for both together.
        binding.requestButton.setOnClickListener(view -> {
            // Location permissions
            List<String> locationPermissions = new ArrayList<>();
            locationPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            locationPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

            locationPermissionLauncher.launch(locationPermissions.toArray(new String[0]));
        });
    }

    /**
     * Both Finger Push calls are asynchronous, and their outcomes are only logged, so they never
     * block or change the flow. Both Finger Push toggles receive isEnable; isAdEnable reaches only
     * the Marketing Cloud attribute.
     */
    private void setPushEnabled(boolean isEnable, boolean isAdEnable) {
        Logger.info(tag, "setPushEnable Call [ isEnable : " + isEnable + " | isAdEnable : " + isAdEnable + " ]");
        FingerPushManager.getInstance(this).setPushEnable(isEnable, new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject object) {
                Logger.info(tag, "setPushEnable onComplete [ Code : " + code + " | Message : " + message + " ]");
            }

            @Override
            public void onError(String code, String message) {
                Logger.info(tag, "setPushEnable onError [ Code : " + code + " | Message : " + message + " ]");
            }
        });

        FingerPushManager.getInstance(this).setAdvertisePushEnable(isEnable, new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject object) {
                Logger.info(tag, "setAdvertisePushEnable onComplete [ Code : " + code + " | Message : " + message + " ]");
            }

            @Override
            public void onError(String code, String message) {
                Logger.info(tag, "setAdvertisePushEnable onError [ Code : " + code + " | Message : " + message + " ]");
            }
        });

        // Applying consent and finishing wait for the Marketing Cloud SDK's ready callback, so the
        // activity stays open until then.
        MarketingCloudSdk.requestSdk(sdk -> applyPushConsent(isEnable, isAdEnable, sdk));
    }

    private void applyPushConsent(boolean isEnable, boolean isAdEnable, MarketingCloudSdk sdk) {
        if (isEnable) {
            Logger.info(tag, "승인");
            sdk.getPushMessageManager().enablePush();
        } else {
            sdk.getPushMessageManager().disablePush();
            Logger.info(tag, "거절");
        }

        // push_yn_01 and push_yn_02 mirror isEnable and push_yn_03 mirrors isAdEnable, stored as
        // the strings "true" or "false"; commit applies the three edits together.
        sdk.getRegistrationManager().edit()
                .setAttribute("push_yn_01", String.valueOf(isEnable))
                .setAttribute("push_yn_02", String.valueOf(isEnable))
                .setAttribute("push_yn_03", String.valueOf(isAdEnable))
                .commit();

        Logger.info(tag, isEnable + "|" + isAdEnable);
        finishWithResult();
    }

    private void finishWithResult() {
        // RESULT_OK is set for both agree and decline, so a caller cannot tell the choice from the
        // result code.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void showConsentDialog() {
        // Full-screen light theme without a title bar; the transparent window background below
        // leaves only the inflated layout visible.
        Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
        DialogPermissionNoticeBinding dialogBinding = DialogPermissionNoticeBinding.inflate(getLayoutInflater());

        dialog.setContentView(dialogBinding.getRoot());
        // Back cannot dismiss the consent dialog, so the user must pick agree or decline to
        // continue.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 밑줄 설정
        dialogBinding.declineButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        dialogBinding.agreeButton.setOnClickListener(view -> onAgreeClicked(dialog, view));
        dialogBinding.declineButton.setOnClickListener(view -> onDeclineClicked(dialog, view));

        dialog.show();
    }

    private void onAgreeClicked(Dialog dialog, View view) {
        // The dialog is dismissed before the asynchronous push updates start; the activity
        // finishes later from applyPushConsent.
        dialog.dismiss();
        setPushEnabled(true, true);
    }

    private void onDeclineClicked(Dialog dialog, View view) {
        // Declining turns off both general and advertising push.
        dialog.dismiss();
        setPushEnabled(false, false);
    }
}
