/*
 * Bridges a WebView page to the FingerPush and Salesforce Marketing Cloud SDKs. The page passes a
 * JSON string with a "method" field to postMessage. postMessage dispatches on that name, reads the
 * extra fields and starts the matching SDK call with a FingerPushCallback tagged by the method.
 * The callback builds a map of code, message, method and any converted data. It serializes the map
 * with Gson and hands it to the page's webViewCallback function. Local flags live in
 * ComPreference, and some calls also update the Marketing Cloud registration.
 */
package com.lanledor.discoveryexpedition.activity.home.bridge;

import android.Manifest;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.NetworkUtility;
import com.fingerpush.android.dataset.PushList;
import com.fingerpush.android.dataset.TagList;
import com.lanledor.discoveryexpedition.activity.home.HomeActivity;
import com.lanledor.discoveryexpedition.common.util.ComPreference;
import com.google.gson.Gson;
import com.salesforce.marketingcloud.MarketingCloudSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.PushItem;
import model.TagItem;

/**
 * App FingerPush SDK 관련
 */
public class FingerPushWebBridge {
    private final String TAG = "HomeActivity";

    /**
     * Must be a HomeActivity, because setPermission and the setDevice branch cast it to one.
     */
    private Context context;
    private WebView mWebView;

    public FingerPushWebBridge(Context context, WebView webView) {
        this.context = context;
        this.mWebView = webView;
    }

    /**
     * The JSON is placed inside a single-quoted JavaScript string literal, so the page receives
     * text and not an object. evaluateJavascript must run on the WebView's thread, which is why
     * status and error replies are posted to it first.
     */
    private void callWebViewCallback(String json) {
        mWebView.evaluateJavascript("webViewCallback('" + json + "')", null);
    }

    /* 필수권한 Setting */
    private void setPermission() {
        // The flag is stored before the dialog appears, so it records that the request was made,
        // not what the user chose; getAppStatus reports it as appFirstInstallYn.
        ComPreference.getInstance(context).setPref_AppPermission(true);
        Log.d(TAG, "setPermisson");
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions((HomeActivity) context, permissions, 0);
    }

    /**
     * The page calls this through the JavaScript interface, on a WebView background thread rather
     * than the main thread. Unknown method names get no reply.
     */
    @JavascriptInterface
    public void postMessage(final String jsonData) {

        try {
            // Input is dropped only when it fails all three checks. Anything passing one of them
            // goes on to parsing, where malformed JSON or a missing "method" field ends in the 500
            // reply.
            if (!jsonData.startsWith("{") && !jsonData.endsWith("}") && !jsonData.contains("\"method\":")) {
                return;
            }

            JSONObject jObj = new JSONObject(jsonData);
            final String method = jObj.getString("method");

            Log.e(TAG, "Interface method : " + method);

            if ("setPermission".equals(method)) {
                setPermission();
            } else if ("getDeviceInfo".equals(method)) {
                FingerPushManager.getInstance(context).getDeviceInfo(new FingerPushCallback(method));
            } else if ("setDevice".equals(method)) {
                // setDevice is started first. The activity's onSetupComplete runs next, and any
                // exception from it, including a failed cast, is printed and swallowed, so the
                // FingerPush call is unaffected.
                FingerPushManager.getInstance(context).setDevice(new FingerPushCallback(method));

                //salesforce마케팅 클라우드 등록
                try {
                    ((HomeActivity) context).onSetupComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("getPushListPage".equals(method)) {
                // getInt throws when pageNo or pageSize is absent or cannot be read as a number,
                // so the page gets the 500 reply instead of an SDK call.
                int pageNo = jObj.getInt("pageNo");
                int pageSize = jObj.getInt("pageSize");

                FingerPushManager.getInstance(context).getPushListPage(pageNo, pageSize, new FingerPushCallback(method));
            } else if ("checkPush".equals(method)) {
                String msgTag = jObj.getString("msgTag"); //msgTag값
                String mode = jObj.getString("mode");
                String lcode = jObj.getString("lcode"); // label code 값

                // All three fields are required; a missing one aborts before checkPush is called.
                FingerPushManager.getInstance(context).checkPush(msgTag, mode, lcode, new FingerPushCallback(method));
            } else if ("setPushAlive".equals(method)) {
                // getBoolean accepts a JSON boolean or the strings "true"/"false". If either field
                // is missing, the method aborts before any SDK call.
                Boolean isActive = jObj.getBoolean("isActive"); // true/false 값
                Boolean allActive = jObj.getBoolean("allActive"); // true/false 값
                // isActive alone drives FingerPush, while allActive switches Marketing Cloud push
                // on or off. Both are stored as the text "true" or "false" in push_yn_01 and
                // push_yn_02.
                FingerPushManager.getInstance(context).setPushEnable(isActive, new FingerPushCallback(method));

                //salesforce
                MarketingCloudSdk.requestSdk(sdk -> {

                    if(allActive) {
                        sdk.getPushMessageManager().enablePush();
                    } else {
                        sdk.getPushMessageManager().disablePush();
                    }

                    sdk.getRegistrationManager().edit()
                            .setAttribute("push_yn_01", allActive.toString())
                            .setAttribute("push_yn_02", isActive.toString())
                            .commit();
                });


            } else if ("setAdvertisePushEnable".equals(method)) {
                Boolean isActive = jObj.getBoolean("isActive"); // true/false 값
                Boolean allActive = jObj.getBoolean("allActive"); // true/false 값
                // Same as setPushAlive, except that FingerPush's advertising switch is set and
                // isActive is stored as push_yn_03.
                FingerPushManager.getInstance(context).setAdvertisePushEnable(isActive, new FingerPushCallback(method));

                //salesforce
                MarketingCloudSdk.requestSdk(sdk -> {

                    if(allActive) {
                        sdk.getPushMessageManager().enablePush();
                    } else {
                        sdk.getPushMessageManager().disablePush();
                    }

                    sdk.getRegistrationManager().edit()
                            .setAttribute("push_yn_01", allActive.toString())
                            .setAttribute("push_yn_03", isActive.toString())
                            .commit();
                });

            } else if ("setIdentity".equals(method)) {

                // userId is required and is read first, so if it is absent the page gets the 500
                // reply and no SDK is touched.
                String userId = jObj.getString("userId"); // 사용자 아이디 값

                // The contact key is set only when both userNm and erpCstmrNo exist. erpCstmrNo
                // serves as both the key and cid, e.g.
                // {"userId":"a","userNm":"b","erpCstmrNo":"7"} sets key 7, cid 7, FirstName b.
                if(jObj.has("userNm") && jObj.has("erpCstmrNo")) {
                    String userNm = jObj.getString("userNm");
                    String erpCstmrNo = jObj.getString("erpCstmrNo");

                    Log.d(TAG, "userNm:" + userNm);

                    //salesforce contact key
                    MarketingCloudSdk.requestSdk(sdk -> {

                        boolean success = sdk.getRegistrationManager().edit().setContactKey(erpCstmrNo)
                                .setAttribute("cid", erpCstmrNo)
                                .setAttribute("FirstName", userNm)
                                .commit();

                        if (success) {
                            Log.d(TAG, "salesforece contact key 등록 성공");
                        } else {
                            Log.d(TAG, "salesforece contact key 등록 실패");
                        }
                    });

                }



                FingerPushManager.getInstance(context).setIdentity(userId, new FingerPushCallback(method));
            } else if ("getAppStatus".equals(method)) {
                // No SDK call is involved; the status is built locally on the WebView's thread.
                mWebView.post(new Runnable() {

                    @Override
                    public void run() {
                        String permissionYn = ComPreference.getInstance(context).getPref_AppPermission() ? "Y" : "N";

                        boolean areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();

                        // Example: permission requested and notifications blocked gives
                        // "appFirstInstallYn:Y,appRemoteNotificationsYn:N".
                        String msg = String.format("appFirstInstallYn:%s,appRemoteNotificationsYn:%s", permissionYn, !areNotificationsEnabled ? "N" : "Y");

                        Map<String, String> result = new HashMap<>();
                        result.put("code", "200");
                        result.put("message", msg);
                        result.put("method", method);

                        callWebViewCallback(new Gson().toJson(result));
                    }
                });

            } else if ("setTag".equals(method)) {

                String strTag = jObj.getString("strTag");

                // An empty tag skips the SDK call and leaves the page with no reply. A missing
                // strTag throws in getString and gets the 500 reply.
                if (null != strTag && strTag.length() > 0) {
                    FingerPushManager.getInstance(context).setTag(strTag, new FingerPushCallback(method));
                }

            } else if ("getDeviceTag".equals(method)) {
                FingerPushManager.getInstance(context).getDeviceTag(new FingerPushCallback(method));
            } else if ("removeTag".equals(method)) {
                String strTag = jObj.getString("strTag");
                FingerPushManager.getInstance(context).removeTag(strTag, new FingerPushCallback(method));
            } else if ("removeAllTag".equals(method)) {
                FingerPushManager.getInstance(context).removeAllTag(new FingerPushCallback(method));
            } else if ("setUserDefaultsInstall".equals(method)) {
                // Only the local install flag is set; nothing is sent back to the page.
                ComPreference.getInstance(context).setPref_AppInstall(true);
            }

        } catch (JSONException e) {
            // Parse and missing-field errors become a code 500 reply with the exception text.
            // Unlike the other replies, it has no method key.
            final String message = e.getMessage();

            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> result = new HashMap<>();
                    result.put("code", "500");
                    result.put("message", message);

                    callWebViewCallback(new Gson().toJson(result));
                }
            });
        }
    }

    /**
     * A new instance is made for each SDK call and remembers the method name, so every reply says
     * which request it answers.
     */
    private class FingerPushCallback implements NetworkUtility.ObjectListener {

        String method;

        public FingerPushCallback(String method) {
            this.method = method;
        }

        /**
         * Escapes text for the page: double quote, single quote, < and > become entity text, and
         * newlines become <br />. Newlines are replaced last so the inserted <br /> is not
         * rewritten. Example: Tom's "deal" plus a newline becomes Tom&#39s &quot;deal&quot;<br />.
         */
        private String replaceSpecialCharacter(String str) {
            return str
                    .replace("\"", "&quot;")
                    .replace("'", "&#39")
                    .replace("<", "&lt")
                    .replace(">", "&gt")
                    .replace("\n", "<br />");
        }

        /**
         * A missing array or a bad row stops reading and returns the items collected so far,
         * possibly none; missing tag or date keys become empty strings.
         */
        private List<TagItem> convertPushTagModelList(JSONObject json) {
            List<TagItem> list = new ArrayList<>();

            try {
                JSONArray rows = json.getJSONArray(TagList.TAGLIST);
                for (int i = 0; i < rows.length(); i++) {
                    TagItem model = new TagItem();
                    model.setTag(rows.getJSONObject(i).optString(TagList.TAG));
                    model.setDate(rows.getJSONObject(i).optString(TagList.DATE));

                    list.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }

        /**
         * A list that is absent or JSON null is checked first and returns an empty list without an
         * exception.
         */
        private List<PushItem> convertPushItemList(JSONObject json) {
            List<PushItem> list = new ArrayList<>();

            if (json.isNull(PushList.PUSHLIST)) {
                return list;
            }

            try {
                JSONArray rows = json.getJSONArray(PushList.PUSHLIST);
                for (int i = 0; i < rows.length(); i++) {
                    PushItem model = new PushItem();
                    model.setMsgTag(rows.getJSONObject(i).optString(PushList.MSGTAG));
                    model.setDate(rows.getJSONObject(i).optString(PushList.DATE));
                    model.setTitle(replaceSpecialCharacter(rows.getJSONObject(i).optString(PushList.TITLE)));
                    model.setContent(replaceSpecialCharacter(rows.getJSONObject(i).optString(PushList.CONTENT)));
                    model.setOpened(rows.getJSONObject(i).optString(PushList.OPENED));
                    model.setMode(rows.getJSONObject(i).optString(PushList.MODE));
                    model.setImgCheck(rows.getJSONObject(i).optString(PushList.IMGCHECK));
                    model.setImgUrl(rows.getJSONObject(i).optString(PushList.IMGURL));
                    model.setLabelCode(rows.getJSONObject(i).optString(PushList.LABELCODE));
                    model.setLink(rows.getJSONObject(i).optString(PushList.LINK));
                    model.setCode(rows.getJSONObject(i).optString(PushList.CODE));


                    list.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return list;
        }


        /**
         * Other methods reply with just code, message and method.
         */
        @Override
        public void onComplete(String code, String message, JSONObject data) {

            Log.d(TAG, method + ":" + message);

            Map<String, Object> result = new HashMap<>();
            result.put("code", code);
            result.put("message", message);
            result.put("method", method);

            if ("getPushListPage".equals(method)) {
                result.put("list", convertPushItemList(data));
            } else if ("getDeviceTag".equals(method)) {
                result.put("tagList", convertPushTagModelList(data));
            } else if ("getDeviceInfo".equals(method)) {
                // Gson re-reads the device JSON into a plain map so it nests as an ordinary
                // object. Its numbers come back as doubles, e.g. 3 becomes 3.0.
                HashMap<String, Object> deviceInfo = new Gson().fromJson(data.toString(), HashMap.class);
                result.put("deviceInfo", deviceInfo);
            } else if ("setDevice".equals(method)) {
                // Only a "200" code marks the app as installed; the reply is sent either way.
                if ("200".equals(code)) {
                    ComPreference.getInstance(context).setPref_AppInstall(true);
                }
            }

            callWebViewCallback(new Gson().toJson(result));

        }

        @Override
        public void onError(final String code, final String message) {
            Log.d(TAG, "error:" + method + ":" + message);
            mWebView.post(new Runnable() {
                @Override
                public void run() {

                    Map<String, String> result = new HashMap<>();
                    result.put("code", code);
                    result.put("message", message);
                    result.put("method", method);

                    callWebViewCallback(new Gson().toJson(result));
                }
            });
        }

    }

}
