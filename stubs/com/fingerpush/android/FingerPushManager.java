/*
 * Stand-in for the Finger Push SDK, which no package registry serves. The push server is out of
 * reach: it answers from the state it keeps on the device, on the main thread.
 */
package com.fingerpush.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fingerpush.android.dataset.DeviceInfo;
import com.fingerpush.android.dataset.PushList;
import com.fingerpush.android.dataset.TagList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FingerPushManager {
    private static final String PUSHES = "pushes";
    private static final String TAGS = "tags";

    private static FingerPushManager instance;

    private final Context context;
    private final SharedPreferences state;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FingerPushManager(Context context) {
        this.context = context;
        state = context.getSharedPreferences("FingerPush", Context.MODE_PRIVATE);
    }

    public static synchronized FingerPushManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new FingerPushManager(application);
        }
        return instance;
    }

    public static String getMessageId(Bundle data) {
        return data.getString("data.msgTag");
    }

    public static String getPushMode(Bundle data) {
        return data.getString("data.mode");
    }

    public static String getMessageLabel(Bundle data) {
        return data.getString("data.labelCode");
    }

    public void setDevice(NetworkUtility.ObjectListener listener) {
        state.edit().putBoolean("device", true).apply();
        complete(listener, new JSONObject());
    }

    public void getDeviceInfo(NetworkUtility.ObjectListener listener) {
        if (!state.getBoolean("device", false)) {
            error(listener, "404", "device is not registered");
            return;
        }
        Map<String, Object> info = new HashMap<>();
        info.put(DeviceInfo.ACTIVITY, state.getBoolean("push", true) ? "A" : "D");
        info.put(DeviceInfo.AD_ACTIVITY, state.getBoolean("ad_push", true) ? "A" : "D");
        info.put("identity", state.getString("identity", ""));
        info.put("token", state.getString("token", ""));
        complete(listener, new JSONObject(info));
    }

    public void setPushEnable(boolean enable, NetworkUtility.ObjectListener listener) {
        state.edit().putBoolean("push", enable).apply();
        complete(listener, new JSONObject());
    }

    public void setAdvertisePushEnable(boolean enable, NetworkUtility.ObjectListener listener) {
        state.edit().putBoolean("ad_push", enable).apply();
        complete(listener, new JSONObject());
    }

    public void setIdentity(String identity, NetworkUtility.ObjectListener listener) {
        state.edit().putString("identity", identity).apply();
        complete(listener, new JSONObject());
    }

    /**
     * The pushes this device showed, newest first; pageNo counts from 1.
     */
    public void getPushListPage(int pageNo, int pageSize, NetworkUtility.ObjectListener listener) {
        JSONArray pushes = array(PUSHES);
        JSONArray page = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i >= 0 && i < Math.min(pushes.length(), pageNo * pageSize); i++) {
            page.put(pushes.opt(i));
        }
        complete(listener, new JSONObject(Collections.singletonMap(PushList.PUSHLIST, page)));
    }

    public void checkPush(String msgTag, String mode, String labelCode, NetworkUtility.ObjectListener listener) {
        JSONArray pushes = array(PUSHES);
        for (int i = 0; i < pushes.length(); i++) {
            JSONObject push = pushes.optJSONObject(i);
            if (push.optString(PushList.MSGTAG).equals(msgTag)) {
                put(push, PushList.OPENED, "Y");
                state.edit().putString(PUSHES, pushes.toString()).apply();
                complete(listener, new JSONObject());
                return;
            }
        }
        error(listener, "404", "push not found");
    }

    public void setTag(String tag, NetworkUtility.ObjectListener listener) {
        JSONArray tags = without(array(TAGS), tag);
        JSONObject item = new JSONObject();
        put(item, TagList.TAG, tag);
        put(item, TagList.DATE, now());
        tags.put(item);
        state.edit().putString(TAGS, tags.toString()).apply();
        complete(listener, new JSONObject());
    }

    public void getDeviceTag(NetworkUtility.ObjectListener listener) {
        complete(listener, new JSONObject(Collections.singletonMap(TagList.TAGLIST, array(TAGS))));
    }

    public void removeTag(String tag, NetworkUtility.ObjectListener listener) {
        JSONArray tags = array(TAGS);
        JSONArray rest = without(tags, tag);
        if (rest.length() == tags.length()) {
            error(listener, "404", "tag not found");
            return;
        }
        state.edit().putString(TAGS, rest.toString()).apply();
        complete(listener, new JSONObject());
    }

    public void removeAllTag(NetworkUtility.ObjectListener listener) {
        state.edit().remove(TAGS).apply();
        complete(listener, new JSONObject());
    }

    /**
     * The app's record on the push server ("app_report" of this state); it starts empty.
     */
    public void getAppReport(NetworkUtility.ObjectListener listener) {
        try {
            complete(listener, new JSONObject(state.getString("app_report", "{}")));
        } catch (JSONException e) {
            error(listener, "500", e.getMessage());
        }
    }

    void setToken(String token) {
        state.edit().putString("token", token).apply();
    }

    /**
     * Keeps a shown push in this device's push list, not yet opened.
     */
    void recordPush(Bundle data) {
        JSONObject push = new JSONObject();
        put(push, PushList.MSGTAG, getMessageId(data));
        put(push, PushList.DATE, now());
        put(push, PushList.TITLE, data.getString("data.title"));
        put(push, PushList.CONTENT, data.getString("data.message"));
        put(push, PushList.OPENED, "N");
        put(push, PushList.MODE, getPushMode(data));
        put(push, PushList.IMGCHECK, TextUtils.isEmpty(data.getString("data.imgUrl")) ? "N" : "Y");
        put(push, PushList.IMGURL, data.getString("data.imgUrl"));
        put(push, PushList.LABELCODE, getMessageLabel(data));
        put(push, PushList.LINK, data.getString("data.weblink"));
        put(push, PushList.CODE, data.getString("data.code"));
        JSONArray pushes = new JSONArray().put(push);
        JSONArray older = array(PUSHES);
        for (int i = 0; i < older.length(); i++) {
            pushes.put(older.opt(i));
        }
        state.edit().putString(PUSHES, pushes.toString()).apply();
    }

    private JSONArray array(String key) {
        try {
            return new JSONArray(state.getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static JSONArray without(JSONArray tags, String tag) {
        JSONArray rest = new JSONArray();
        for (int i = 0; i < tags.length(); i++) {
            if (!tags.optJSONObject(i).optString(TagList.TAG).equals(tag)) {
                rest.put(tags.opt(i));
            }
        }
        return rest;
    }

    private static void put(JSONObject object, String key, String value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(new Date());
    }

    private void complete(NetworkUtility.ObjectListener listener, JSONObject data) {
        mainHandler.post(() -> listener.onComplete("200", "success", data));
    }

    private void error(NetworkUtility.ObjectListener listener, String code, String message) {
        mainHandler.post(() -> listener.onError(code, message));
    }
}
