/*
 * Shows the settings screen: it fills in an update-status label and a cache-size row, mirrors the
 * two push switches from the FingerPush device record, and sends each user toggle to both
 * FingerPush and the Marketing Cloud SDK. onCreate wires the click rows and starts the
 * asynchronous app-report request. onResume re-reads the system notification permission and asks
 * FingerPush for the device's push state only when that permission is on. Every programmatic
 * setChecked on the switches happens with their listeners detached, so only user taps reach
 * setAdPushEnabled or setPushEnabled. Clearing data deletes the cache directory recursively, drops
 * two WebView databases and all cookies, then recomputes the size and shows a confirmation dialog.
 */
package com.lanledor.discoveryexpedition.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.NetworkUtility;
import com.fingerpush.android.dataset.DeviceInfo;
import com.lanledor.discoveryexpedition.R;
import com.lanledor.discoveryexpedition.common.util.ComUtilManager;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.messages.push.PushMessageManager;

import dialog.AppDialog;

import util.AppInitializer;
import util.Logger;

import databinding.SettingBinding;

import java.io.File;

import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{

    /**
     * Log tag taken from the runtime class name.
     */
    private final String tag = getClass().getSimpleName();

    private SettingBinding binding;


    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Shared app initialization runs before the view is inflated and any listener is set.
        AppInitializer.getInstance().init(this);

        binding = SettingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The version label is a fixed string literal, independent of the latest version that
        // loadAppVersion later fetches.
        binding.versionText.setText("v1.0.33");

        // loadAppVersion returns at once and fills the status label later from its callback, so
        // the row listeners below are attached before any server answer arrives.
        loadAppVersion();
        updateCacheSize();

        // All three rows share this activity as listener; onClick tells them apart by view id.
        binding.marketRow.setOnClickListener(this);
        binding.backButton.setOnClickListener(this);
        binding.cacheRow.setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The switches are refreshed on every resume, not only on create, so coming back from the
        // system notification settings page picks up a changed permission.
        updatePushSwitches();
    }
    //endregion


    //region Bootstrap
    private void loadAppVersion()
    {
        FingerPushManager.getInstance(this).getAppReport(new NetworkUtility.ObjectListener()
        {
            @Override
            public void onComplete(String code, String message, JSONObject data)
            {
                // optInt yields 0 when the key is absent or not a number, and 0 falls into the
                // up-to-date branch below.
                int latestVersion = data.optInt("android_int_version");

                // The check comes before any view is touched, so a callback that arrives after
                // finish() leaves the views alone.
                if (isFinishing())
                {
                    return;
                }

                // Any reported version above 57 shows the update-required text and color: 58 takes
                // this branch, while 57 or 0 take the other. Both branches make backButton
                // visible.
                if (latestVersion > 57)
                {
                    binding.statusText.setText(getString(R.string.setting_update_y));
                    binding.statusText.setTextColor(ContextCompat.getColor(SettingActivity.this, R.color.color_update_required));
                    binding.backButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    binding.statusText.setText(getString(R.string.setting_update_n));
                    binding.statusText.setTextColor(ContextCompat.getColor(SettingActivity.this, R.color.color_up_to_date));
                    binding.backButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String code, String message)
            {
                // Errors are only logged; the status label keeps whatever it showed before.
                Logger.log(tag, "FingerPush getAppReport onError code : " + code + " | message : " + message);
            }
        });
    }

    private void updateCacheSize()
    {
        // formatCacheSize shows whole MiB, truncated (5.5 MiB gives 5MB), and "1MB 미만" below 1 MiB.
        long size = getDirectorySize(getCacheDir());
        binding.cacheRow.setText(formatCacheSize(size));
    }

    private void updatePushSwitches()
    {
        // The system permission decides the path: with it, the switches take the server state;
        // without it, both are forced off.
        if (areNotificationsEnabled())
        {
            syncPushSettings();
        }
        else
        {
            // Listeners are detached so that forcing both switches off does not reach
            // setAdPushEnabled or setPushEnabled.
            binding.adPushSwitch.setOnCheckedChangeListener(null);
            binding.pushSwitch.setOnCheckedChangeListener(null);
            binding.adPushSwitch.setChecked(false);
            binding.pushSwitch.setChecked(false);
            binding.adPushSwitch.setOnCheckedChangeListener(this);
            binding.pushSwitch.setOnCheckedChangeListener(this);
        }
    }
    //endregion


    //region Cache And Data
    public long getDirectorySize(File directory)
    {
        // Sums file lengths depth-first: a subdirectory adds the total of its own contents, and
        // entries that are neither a file nor a directory add nothing. For example, a cache
        // holding a.bin of 3 bytes and sub/b.bin of 5 bytes returns 8.
        long size = 0;

        for (File file : directory.listFiles())
        {
            if (file != null && file.isDirectory())
            {
                size += getDirectorySize(file);
            }
            else if (file != null && file.isFile())
            {
                size += file.length();
            }
        }

        return size;
    }

    private void clearCache()
    {
        // Any exception from the recursive delete is printed and swallowed, so clearAllData still
        // goes on to the database and cookie steps.
        try
        {
            File dir = getCacheDir();
            deleteRecursively(dir);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes children before their directory, because File.delete fails on a non-empty directory.
     * The first child that fails stops the walk and returns false, leaving the remaining siblings
     * and the parent in place. A null path, or one that is neither a file nor a directory, also
     * returns false.
     */
    private boolean deleteRecursively(File file)
    {
        if (file != null && file.isDirectory())
        {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteRecursively(new File(file, children[i]));
                if (!success)
                {
                    return false;
                }
            }
            // Reached only after every child was deleted; for the cache directory this removes the
            // directory itself too.
            return file.delete();
        }
        else if (file != null && file.isFile())
        {
            return file.delete();
        }
        else
        {
            return false;
        }
    }
    //endregion


    //region Push And Notifications
    private void syncPushSettings()
    {
        FingerPushManager.getInstance(this).getDeviceInfo(new NetworkUtility.ObjectListener()
        {
            @Override
            public void onComplete(String code, String message, JSONObject data)
            {
                // Only a response code of "200" with non-null data changes the switches; any other
                // code leaves them as they were.
                if ("200".equals(code))
                {
                    if (data != null)
                    {
                        // A switch is on only when its field equals "A"; a missing field reads as
                        // an empty string, which counts as off.
                        boolean isMsgEnable = data.optString(DeviceInfo.ACTIVITY).equals("A");
                        boolean isAdEnable = data.optString(DeviceInfo.AD_ACTIVITY).equals("A");
                        binding.adPushSwitch.setOnCheckedChangeListener(null);
                        binding.pushSwitch.setOnCheckedChangeListener(null);
                        binding.adPushSwitch.setChecked(isAdEnable);
                        binding.pushSwitch.setChecked(isMsgEnable);

                        // Listeners are detached while the switches take the server state and
                        // attached again afterwards, so the programmatic setChecked calls do not
                        // send changes back.
                        binding.adPushSwitch.setOnCheckedChangeListener(SettingActivity.this);
                        binding.pushSwitch.setOnCheckedChangeListener(SettingActivity.this);
                    }
                }
            }

            @Override
            public void onError(String code, String message)
            {
                // On failure the switches keep their current checked state, and the listeners are
                // set on them again.
                binding.adPushSwitch.setOnCheckedChangeListener(SettingActivity.this);
                binding.pushSwitch.setOnCheckedChangeListener(SettingActivity.this);
            }
        });
    }

    private boolean areNotificationsEnabled()
    {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    /**
     * Button handler for the permission dialog: it closes the dialog and opens the system
     * notification settings page for this package. onResume re-reads the state when the user
     * returns.
     */
    private void openNotificationSettings(AppDialog dialog, View view)
    {
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        startActivity(intent);
    }

    private static void dismissAndIgnore(AppDialog dialog, View view)
    {
        dialog.dismiss();
    }
    //endregion


    //region Dialog And Formatting
    private void clearAllData(View view)
    {
        // The cache is deleted first so that updateCacheSize, called further down, reports the
        // emptied directory before the confirmation dialog appears.
        clearCache();
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");

        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies stay accepted after the wipe. Both remove calls pass a null callback, so no
        // completion is reported back.
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookies(null);
        cookieManager.removeAllCookies(null);

        updateCacheSize();
        showClearDataDialog();
    }

    private String formatCacheSize(long size)
    {
        Logger.log(tag, "Cache Size : " + size);
        // Math.pow gives a double, and the quotient is cast to int, which truncates. For example,
        // 3,670,016 bytes gives 3, and 1,000,000 bytes gives 0, which takes the below-1-MiB
        // branch.
        int realSize = (int) (size / Math.pow(1024, 2));

        if (realSize < 1)
        {
            return getString(R.string.setting_cache_format, "1MB 미만");
        }
        else
        {
            return getString(R.string.setting_cache_format, realSize + "MB");
        }
    }
    //endregion


    //region Push State Changes
    private void setAdPushEnabled(boolean isEnabled)
    {
        // Sends the ad-push choice to FingerPush and, independently, to the Marketing Cloud
        // registration. The consent dialog appears only after the FingerPush call completes. A
        // FingerPush error shows nothing and does not move the switch back.
        Logger.log(tag, "setAdPushEnable Call [ isAdEnable : " + isEnabled + " ]");
        FingerPushManager.getInstance(this).setAdvertisePushEnable(isEnabled, new NetworkUtility.ObjectListener()
        {
            @Override
            public void onComplete(String code, String message, JSONObject data)
            {
                Logger.log(tag, "setAdvertisePushEnable onComplete [ Code : " + code + " | Message : " + message + " ]");
                // The dialog text gets the topic literal and one of two decision literals, chosen
                // by isEnabled.
                showConsentDialog("프로모션", isEnabled ? "동의" : "거부");
            }

            @Override
            public void onError(String code, String message)
            {
                Logger.log(tag, "setAdvertisePushEnable onError [ Code : " + code + " | Message : " + message + " ]");
            }
        });

        // The Marketing Cloud update is requested whether or not the FingerPush call succeeds.
        MarketingCloudSdk.requestSdk(sdk -> applyMarketingOptIn(isEnabled, sdk));
    }

    private void setPushEnabled(boolean isEnabled)
    {
        // Same two-channel flow as setAdPushEnabled, but for the general push switch; on the
        // Marketing Cloud side it also turns push delivery itself on or off.
        Logger.log(tag, "setPushEnable Call [ isEnable : " + isEnabled + " ]");
        FingerPushManager.getInstance(this).setPushEnable(isEnabled, new NetworkUtility.ObjectListener()
        {
            @Override
            public void onComplete(String code, String message, JSONObject data)
            {
                Logger.log(tag, "setPushEnable onComplete [ Code : " + code + " | Message : " + message + " ]");
                showConsentDialog("정보성", isEnabled ? "동의" : "거부");
            }

            @Override
            public void onError(String code, String message)
            {
                Logger.log(tag, "setPushEnable onError [ Code : " + code + " | Message : " + message + " ]");
            }
        });

        MarketingCloudSdk.requestSdk(sdk -> applyPushState(isEnabled, sdk));
    }

    private static void applyMarketingOptIn(boolean isEnabled, MarketingCloudSdk sdk)
    {
        // Writes push_yn_01 as "true" in every case and push_yn_03 as the chosen value, in one
        // committed edit. Turning ad push off therefore writes "true" and "false".
        sdk.getRegistrationManager().edit()
                .setAttribute("push_yn_01", String.valueOf(true))
                .setAttribute("push_yn_03", String.valueOf(isEnabled))
                .commit();
    }

    private static void applyPushState(boolean isEnabled, MarketingCloudSdk sdk)
    {
        // Turns push delivery in the SDK on or off, then writes push_yn_01 and push_yn_02 both as
        // the chosen value. Since applyMarketingOptIn also writes push_yn_01, that attribute holds
        // whichever of the two edits was committed last.
        PushMessageManager pushMessageManager = sdk.getPushMessageManager();
        if (isEnabled)
        {
            pushMessageManager.enablePush();
        }
        else
        {
            pushMessageManager.disablePush();
        }

        sdk.getRegistrationManager().edit()
                .setAttribute("push_yn_01", String.valueOf(isEnabled))
                .setAttribute("push_yn_02", String.valueOf(isEnabled))
                .commit();
    }

    //endregion


    //region Dialogs
    private void showClearDataDialog()
    {
        // The dialog is skipped once the activity is finishing.
        if (!isFinishing())
        {
            AppDialog dialog = new AppDialog(this);
            dialog.setTitle(getString(R.string.setting_deleted_all));
            dialog.setPositiveButton(getString(R.string.move_main_positive), view -> dismissClearDialog(dialog, view));
            dialog.show();
        }
    }

    private void showConsentDialog(String topic, String decision)
    {
        if (!isFinishing())
        {
            AppDialog dialog = new AppDialog(this);
            // The title comes from the setting_desc template, filled with the topic, the decision
            // and the current time from ComUtilManager.
            dialog.setTitle(getString(R.string.setting_desc, topic, decision, ComUtilManager.getTime()));
            dialog.setPositiveButton(getString(R.string.move_main_positive), view -> dismissInfoDialog(dialog, view));
            dialog.show();
        }
    }

    private static void dismissClearDialog(AppDialog dialog, View view)
    {
        dialog.dismiss();
    }

    private static void dismissInfoDialog(AppDialog dialog, View view)
    {
        dialog.dismiss();
    }
    //endregion


    //region Click Handlers
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Without system notification permission, a user toggle is undone: both switches are
        // forced off with their listeners detached, and a dialog offers the system settings page.
        // Nothing is sent to either server in that case.
        if (!areNotificationsEnabled())
        {
            binding.adPushSwitch.setOnCheckedChangeListener(null);
            binding.pushSwitch.setOnCheckedChangeListener(null);
            binding.adPushSwitch.setChecked(false);
            binding.pushSwitch.setChecked(false);
            binding.adPushSwitch.setOnCheckedChangeListener(this);
            binding.pushSwitch.setOnCheckedChangeListener(this);

            AppDialog dialog = new AppDialog(this);
            dialog.setTitle(getString(R.string.buy_required_title));
            dialog.setMessage(getString(R.string.buy_required_desc));
            dialog.setPositiveButton(getString(R.string.move_setting_positive), view -> openNotificationSettings(dialog, view));
            dialog.setNegativeButton(getString(R.string.title_cancel), view -> dismissAndIgnore(dialog, view));
            dialog.show();
            return;
        }

        // With permission granted, the switch id decides which server call gets the new checked
        // state.
        switch (buttonView.getId())
        {
            case R.id.adPushSwitch:
                setAdPushEnabled(isChecked);
                break;

            case R.id.pushSwitch:
                setPushEnabled(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.backButton:
                finish();
                break;

            case R.id.cacheRow:
                // Confirmation dialog: the negative button runs clearAllData, and the positive
                // button is given noOp, which does nothing.
                AppDialog dialog = new AppDialog(this);
                dialog.setTitle(getString(R.string.setting_delete));
                dialog.setNegativeButton(getString(R.string.move_main_positive), view -> clearAllData(view));
                dialog.setPositiveButton(getString(R.string.title_cancel), view -> noOp(view));
                dialog.show();
                break;

            case R.id.marketRow:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanledor.discoveryexpedition")));
                finishAffinity();
                break;
        }
    }

    /**
     * Empty handler for the cancel button of the clear-data dialog.
     */
    private static void noOp(View view)
    {
    }
    //endregion
}
