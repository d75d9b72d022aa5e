/*
 * Hosts the app's main web page in a WebView and links it to native push, analytics, permission,
 * onboarding and update features. onCreate builds the view and starts analytics, then shows a
 * splash that hands off to the permission-notice or tutorial screens. It then checks for an app
 * update, configures the WebView, loads the start URL and registers the device with FingerPush,
 * and finishes the activity if any device check fires. Page scripts call native code through
 * postMessage on the FNFApp bridge with a JSON object whose "method" field selects the action, and
 * native code answers by calling the page's webViewCallback function with a JSON string. Popups
 * opened by the page appear in full-screen dialogs with their own WebView, and file-chooser
 * requests return through onActivityResult.
 */
package com.lanledor.discoveryexpedition.activity.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.NetworkUtility;
import com.fingerpush.android.dataset.PushList;
import com.fingerpush.android.dataset.TagList;
import com.lanledor.discoveryexpedition.BuildConfig;
import com.lanledor.discoveryexpedition.R;
import com.lanledor.discoveryexpedition.activity.permission.PermissionNoticeActivity;
import com.lanledor.discoveryexpedition.activity.setting.SettingActivity;
import com.lanledor.discoveryexpedition.activity.tutorial.TutorialActivity;
import com.lanledor.discoveryexpedition.common.util.ComPreference;
import com.lanledor.discoveryexpedition.common.util.ComUtilManager;
import com.google.gson.Gson;
import com.salesforce.marketingcloud.MarketingCloudSdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpCookie;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import databinding.ActivityHomeBinding;
import model.PushItem;
import model.TagItem;
import util.AnalyticsTracker;
import util.Logger;

/**
 * Implements View.OnClickListener only for the expired-session button, which reloads the main URL.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

	private final String tag = HomeActivity.class.getSimpleName();
	public int counter = 1;

	private ActivityHomeBinding binding;
	/**
	 * Static, so the tracker and its init callback are created once per process; later onCreate
	 * calls reuse it and only call start().
	 */
	private static AnalyticsTracker analytics;

	/**
	 * When true, the next onResume clears it and calls callPayScript, which passes payCode and
	 * payValue to the page.
	 */
	private boolean pendingReload = false;
	/**
	 * Raw result of reading IS_AUTO_LOGIN from localStorage; once it holds a non-empty value,
	 * onPageFinished stops querying storage.
	 */
	private String autoLoginState;
	private String payCode = "";
	private String payValue = "";
	/**
	 * Only "en" selects the English exit-dialog strings; any other value, including the default
	 * "ko", selects Korean.
	 */
	private String language = "ko";
	/**
	 * Receives a Uri array for the current file-chooser request; delivered in onActivityResult and
	 * replaced on the next onShowFileChooser.
	 */
	private ValueCallback fileCallback;
	/**
	 * Receives a single Uri for singleFileRequestCode results and is cleared after one delivery,
	 * so a second result for that code is ignored.
	 */
	private ValueCallback singleFileCallback;
	/**
	 * FileProvider URI made before each chooser launch; returned as the only result when the
	 * chooser ends OK with no data intent, which is how a camera capture written to EXTRA_OUTPUT
	 * is told apart from a picked file.
	 */
	private Uri cameraImageUri;
	private final Handler handler = new Handler();

	/**
	 * Request codes for the legacy startActivityForResult path; onActivityResult compares against
	 * them to pick which callback receives the result.
	 */
	private int singleFileRequestCode = 1;
	private int fileChooserRequestCode = 2;

	/**
	 * Launchers are field initializers because registerForActivityResult has to be called before
	 * the activity starts; onDestroy nulls them, and launch sites that check for null then skip
	 * launching.
	 */
	private ActivityResultLauncher tutorialLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(), this::onTutorialResult);
	private ActivityResultLauncher permissionNoticeLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(), this::onPermissionNoticeResult);
	private ActivityResultLauncher settingLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(), HomeActivity::onSettingResult);

	/**
	 * Positive-button handler of the exit dialog: dismisses it and then ends the whole process
	 * with System.exit instead of only finishing this activity.
	 */
	private static void exitApp(final DialogInterface dialog, int id) {
		dialog.dismiss();
		System.exit(0);
	}

	/**
	 * Empty hook called right after the page's setDevice request; the bridge wraps the call in
	 * try/catch, so an exception thrown here does not reach the bridge's JSON error path.
	 */
	public void onSetupComplete() {

	}

	/**
	 * Does nothing when the WebView binding is absent or the URL is null or empty.
	 */
	protected void loadPage(String url) {

		if (binding.webView != null) {
			if (!TextUtils.isEmpty(url)) {
				url.startsWith("https://www.outdoor-store.example");
				binding.webView.loadUrl(url);
			}
		}
	}

	/**
	 * Evaluates the given script in the main web view, ignoring its result.
	 */
	private void runJavascript(final String javaScript) {
		if (binding.webView != null) {
			binding.webView.evaluateJavascript(javaScript, HomeActivity::ignoreJsResult);
		}
	}

	/**
	 * Result sink for runJavascript, so script results are discarded instead of being delivered
	 * anywhere.
	 */
	private static void ignoreJsResult(Object object) {
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		binding.webView.setWebViewClient(new HomeWebViewClient());
		binding.webView.setWebChromeClient(new HomeWebChromeClient());
		// Appends an app marker to the default agent with the version's dots turned into
		// underscores, so "1.0.33" becomes "1_0_33"; popup WebViews append the same marker with
		// the dots kept.
		binding.webView.getSettings().setUserAgentString(
				binding.webView.getSettings().getUserAgentString() + " Discovery-Expedition (Android-App) Ver." + "1.0.33".replace(".", "_")
		);
		Log.e(tag, "UserAgent : " + binding.webView.getSettings().getUserAgentString());

		// Together with setJavaScriptCanOpenWindowsAutomatically, this lets window.open reach
		// HomeWebChromeClient.onCreateWindow, which shows the popup dialog.
		binding.webView.getSettings().setSupportMultipleWindows(true);
		binding.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		binding.webView.getSettings().setAllowFileAccess(false);
		binding.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		binding.webView.getSettings().setJavaScriptEnabled(true);
		binding.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		binding.webView.getSettings().setSupportMultipleWindows(true);
		// Skips the HTTP cache, so every page load is fetched from the network.
		binding.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		binding.webView.getSettings().setLoadWithOverviewMode(true);
		binding.webView.getSettings().setUseWideViewPort(true);
		binding.webView.setVerticalScrollBarEnabled(true);
		binding.webView.setScrollbarFadingEnabled(true);
		binding.webView.getSettings().setDatabaseEnabled(true);
		// DOM storage is needed for the localStorage read of IS_AUTO_LOGIN in onPageFinished.
		binding.webView.getSettings().setDomStorageEnabled(true);
		binding.webView.getSettings().setTextZoom(100);

		binding.webView.getSettings().setSupportZoom(true);
		binding.webView.getSettings().setBuiltInZoomControls(true);
		binding.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Third-party cookies are accepted only for the main WebView; popup WebViews keep the
		// CookieManager default.
		cookieManager.setAcceptThirdPartyCookies(binding.webView, true);

		// Exposes JsBridge to page scripts as window.FNFApp; postMessage is its only
		// @JavascriptInterface method, so it is the single entry point scripts can call.
		binding.webView.addJavascriptInterface(new JsBridge(), "FNFApp");
	}

	/**
	 * Asks the web page for a guest token through its webViewCallback function.
	 */
	private void sendGuestToken() {
		// Sends {"method":"getGuestToken"} to the page's webViewCallback; onPageFinished calls
		// this when the stored auto-login flag is not y.
		if (binding.webView != null) {
			Map<String, String> callbackData = new HashMap<>();
			callbackData.put("method", "getGuestToken");

			String jsonData = new Gson().toJson(callbackData);
			binding.webView.evaluateJavascript("javascript:webViewCallback('" + jsonData + "')", null);
		}
	}

	@SuppressLint("InlinedApi")
	protected void showExitDialog() {

		String msg;
		String okText;
		String cancelText;
		if (language.equals("en")) {
			msg = getResources().getString(R.string.app_go_cofirm_en);
			okText = getResources().getString(R.string.home_exit_ok_en);
			cancelText = getResources().getString(R.string.home_exit_cancel_en);
		} else {
			msg = getResources().getString(R.string.app_go_cofirm_ko);
			okText = getResources().getString(R.string.home_exit_ok_ko);
			cancelText = getResources().getString(R.string.home_exit_cancel_ko);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(msg);
		builder.setCancelable(false);

		builder.setPositiveButton(okText, HomeActivity::exitApp);
		builder.setNegativeButton(cancelText, HomeActivity::dismissDialog).show();
	}

	private static void dismissDialog(DialogInterface dialog, int id) {
		dialog.dismiss();
	}

	/**
	 * Runs when the splash delay ends. If the permission notice has not been accepted it launches
	 * that screen, whose result handler then chains to the tutorial; otherwise it launches the
	 * tutorial only if it has not been completed. The slide transition is applied even when
	 * neither screen is launched.
	 */
	protected void launchOnboarding() {
		Intent intent;
		if (!ComPreference.getInstance(HomeActivity.this).getPref_AppPermission()) {
			// 소개, 권한 허용화면 띄우기
			if (!isFinishing()) {
				if (permissionNoticeLauncher != null) {
					intent = new Intent(HomeActivity.this, PermissionNoticeActivity.class);
					permissionNoticeLauncher.launch(intent);
				}
			}
		} else {
			if (!ComPreference.getInstance(HomeActivity.this).getPref_AppTutorial()) {
				// 튜토리얼 화면 띄우기
				if (!isFinishing()) {
					if (tutorialLauncher != null) {
						intent = new Intent(HomeActivity.this, TutorialActivity.class);
						tutorialLauncher.launch(intent);
					}
				}
			}
		}
		overridePendingTransition(R.anim.mobile_visible_move_from_right,
				R.anim.mobile_hide_move_to_left);
	}

	/**
	 * A non-null text returns RESULT_OK with the text in the "ActivityResult" extra; null returns
	 * RESULT_CANCELED. The payment-cancel dialog calls it with a cancel message.
	 */
	public void finishWithResult(String strResult) {
		Intent data = new Intent();
		if(strResult != null){
			data.putExtra("ActivityResult",strResult);
			setResult(RESULT_OK, data);
		}else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		Logger.debug(tag, "onActivityResult:requestCode(" + requestCode + ")");
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == singleFileRequestCode) {
			if (singleFileCallback == null) {
				return;
			}
			// A canceled request or a missing data intent both yield null, which tells the page no
			// file was chosen.
			Uri result = (data == null || resultCode != RESULT_OK)
					? null
					: data.getData();
			singleFileCallback.onReceiveValue(result);
			singleFileCallback = null;
		} else if (requestCode == fileChooserRequestCode) {
			// Starts as an empty array so a canceled chooser still answers the pending callback
			// with no files.
			Uri[] result = new Uri[0];
			if (resultCode == RESULT_OK) {
				// The camera writes to cameraImageUri and returns no data intent, so OK with null
				// data means a photo was taken; for example, capture then confirm gives a
				// one-element array holding that URI.
				if (data == null) {
					result = new Uri[]{cameraImageUri};
				} else {
					result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
				}
			}
			// fileCallback is not cleared here; onShowFileChooser replaces it on the next request.
			if (fileCallback != null) {
				fileCallback.onReceiveValue(result);
			}
		}
	}

	@Override
	public void onBackPressed() {

		// Goes back in history unless the current URL equals MAIN_URL exactly; the start URL
		// carries an appFirstInstallYn query, so for example MAIN_URL + "?appFirstInstallYn=Y"
		// compares as different and back navigates from it when history exists.
		if (binding.webView.canGoBack() && !BuildConfig.MAIN_URL.equals(binding.webView.getUrl())) {
			binding.webView.goBack();
		} else {
			showExitDialog();
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The expired-session button is the only view handled; it reloads the bare MAIN_URL
		// without the install query.
		if (id == R.id.btn_time_expired) {
			loadPage(BuildConfig.MAIN_URL);
		}
	}

	@SuppressLint("NeedOnBindingInflate")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = ActivityHomeBinding.inflate(getLayoutInflater());

		// Only the presence of the cookie is logged, never its value.
		String cookie = CookieManager.getInstance().getCookie(BuildConfig.MAIN_URL);
		Logger.info(tag, "onCreate Cookie : " + (cookie != null ? "present" : "none"));

		// The init callback stores the analytics client id as a clientId cookie on MAIN_URL, so
		// the page can read it, and then sends one page view for the main URL.
		if (analytics == null) {
			// Google Analytics
			analytics = new AnalyticsTracker(HomeActivity.this, "UA-XXXXXXXX-X");
			AnalyticsTracker.setInitCallback(new AnalyticsTracker.InitCallback() {
				@Override
				public void onInitialized() {
					Logger.debug(tag, "setInitData.callback call");

					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setCookie(
							BuildConfig.MAIN_URL,
							"clientId=" + AnalyticsTracker.clientId + "; path=/");

					Map<String, String> eventTrackingParams = new HashMap<>();
					eventTrackingParams.put("dt", "Discovery Expedition");
					eventTrackingParams.put("dl", BuildConfig.MAIN_URL);
					AnalyticsTracker.sendPageView(eventTrackingParams);

				}
			});
		}
		AnalyticsTracker.start();

		// Deep links are handled only on a fresh start, not when the activity is recreated from
		// saved state, so a rotation does not report the same link twice.
		if (null == savedInstanceState) {
			Uri returnUri = getIntent().getData();
			if (returnUri != null && returnUri.isHierarchical()) {
				AnalyticsTracker.handleDeepLink(returnUri);
			}
		}

		setContentView(binding.getRoot());
		// The splash layer covers the WebView until the fade-in animation ends and hides it.
		binding.splashLayout.setVisibility(View.VISIBLE);

		playSplashAnimation();

		Bundle extras = getIntent().getExtras();

		// appFirstInstallYn is "Y" until the install preference is set by a device registration or
		// by the page's setUserDefaultsInstall; for example the first launch loads MAIN_URL +
		// "?appFirstInstallYn=Y".
		String mainUrl = BuildConfig.MAIN_URL + "?appFirstInstallYn=" + (ComPreference.getInstance(this).getPref_AppInstall() ? "N" : "Y");
		// A push launch carrying a weblink extra replaces the start URL entirely, so that case
		// drops the install query.
		if (extras != null && extras.getString("weblink") != null) {
			mainUrl = ComUtilManager.getNotificationDefaultUrl(extras.getString("weblink"));
		}
		Logger.debug(tag, "mainUrl:" + mainUrl);
		// Asynchronous; the update dialog, if any, appears after the FingerPush report returns.
		checkAppUpdate();

		setupWebView();
		loadPage(mainUrl);
		registerDevice();

		// The device checks run last, so the page load and device registration have already
		// started when finish is called.
		if (isDeviceCompromised()) {
			finish();
		}
	}

	/**
	 * Registers the device at startup. Both outcomes report to the page as method setDevice;
	 * onComplete marks the app installed whatever the code, whereas the bridge's setDevice path
	 * requires code "200".
	 */
	private void registerDevice() {
		FingerPushManager.getInstance(this).setDevice(new NetworkUtility.ObjectListener() {
			@Override
			public void onComplete(String code, String message, JSONObject resultObj) {
				ComPreference.getInstance(HomeActivity.this).setPref_AppInstall(true);
				Map<String, String> callbackData = new HashMap<>();
				callbackData.put("code", code);
				callbackData.put("message", message);
				callbackData.put("method", "setDevice");

				String jsonData = new Gson().toJson(callbackData);
				runJavascript("javascript:webViewCallback('" + jsonData + "')");
			}

			@Override
			public void onError(String code, String message) {
				Map<String, String> callbackData = new HashMap<>();
				callbackData.put("code", code);
				callbackData.put("message", message);
				callbackData.put("method", "setDevice");

				String jsonData = new Gson().toJson(callbackData);
				runJavascript("javascript:webViewCallback('" + jsonData + "')");
			}
		});
	}

	/**
	 * Object injected as FNFApp. WebView calls its JavascriptInterface methods on a background
	 * thread, which is why several replies are posted to binding.webView before touching it.
	 */
	private class JsBridge {

		/**
		 * Keeps the bridge method name so each FingerPush reply is tagged with the request it
		 * answers and gets the payload that method needs.
		 */
		private class FingerPushCallback implements NetworkUtility.ObjectListener {
			private String method;

			public FingerPushCallback(String method) {
				this.method = method;
			}

			@Override
			public void onComplete(String code, String message, JSONObject resultObj) {
				Logger.debug(tag, method + ":" + message);

				// Values are Objects so the push list, tag list or device-info map serialize as
				// nested JSON instead of strings.
				Map<String, Object> callbackData = new HashMap<>();
				callbackData.put("code", code);
				callbackData.put("message", message);
				callbackData.put("method", method);

				if ("getPushListPage".equals(method)) {
					List<PushItem> pushList = parsePushList(resultObj);
					callbackData.put("list", pushList);
				} else if ("getDeviceTag".equals(method)) {
					List<TagItem> tagList = parseTagList(resultObj);
					callbackData.put("tagList", tagList);
				} else if ("getDeviceInfo".equals(method)) {
					// Converts the whole SDK result object into a map through Gson and returns it
					// under deviceInfo.
					Map<String, String> deviceInfo = new Gson().fromJson(resultObj.toString(), HashMap.class);
					callbackData.put("deviceInfo", deviceInfo);
				} else if ("setDevice".equals(method)) {
					// Only a "200" code marks the app installed for setDevice requests from the
					// page.
					if ("200".equals(code)) {
						ComPreference.getInstance(HomeActivity.this).setPref_AppInstall(true);
					}
				}

				String jsonData = new Gson().toJson(callbackData);
				// The JSON is embedded inside single quotes in a javascript: URL, and the page's
				// webViewCallback parses it.
				binding.webView.loadUrl("javascript:webViewCallback('" + jsonData + "')");
			}


			@Override
			public void onError(String errCode, String message) {
				Logger.debug(tag, "error:" + method + ":" + message);
				// Posted so the WebView is touched on its own thread; error replies carry no list
				// payload.
				binding.webView.post(new Runnable() {
					@Override
					public void run() {
						Map<String, String> callbackData = new HashMap<>();
						callbackData.put("code", errCode);
						callbackData.put("message", message);
						callbackData.put("method", method);

						String jsonData = new Gson().toJson(callbackData);
						binding.webView.loadUrl("javascript:webViewCallback('" + jsonData + "')");
					}
				});
			}

			/**
			 * Returns an empty list when the PUSHLIST key is missing or null; a JSONException
			 * partway through the array returns the items parsed before it.
			 */
			private List parsePushList(JSONObject resultObj) {
				List<PushItem> pushList = new ArrayList<>();

				if (resultObj.isNull(PushList.PUSHLIST))
					return pushList;
				try {
					JSONArray array = resultObj.getJSONArray(PushList.PUSHLIST);
					for (int i = 0; i < array.length(); i++) {
						PushItem pushListData = new PushItem();

						pushListData.setMsgTag(array.getJSONObject(i).optString(PushList.MSGTAG));
						pushListData.setDate(array.getJSONObject(i).optString(PushList.DATE));
						// Only title and content are escaped; every other field is passed through
						// unchanged.
						pushListData.setTitle(escapeHtml(array.getJSONObject(i).optString(PushList.TITLE)));
						pushListData.setContent(escapeHtml(array.getJSONObject(i).optString(PushList.CONTENT)));
						pushListData.setOpened(array.getJSONObject(i).optString(PushList.OPENED));
						pushListData.setMode(array.getJSONObject(i).optString(PushList.MODE));
						pushListData.setImgCheck(array.getJSONObject(i).optString(PushList.IMGCHECK));
						pushListData.setImgUrl(array.getJSONObject(i).optString(PushList.IMGURL));
						pushListData.setLabelCode(array.getJSONObject(i).optString(PushList.LABELCODE));
						pushListData.setLink(array.getJSONObject(i).optString(PushList.LINK));
						pushListData.setCode(array.getJSONObject(i).optString(PushList.CODE));
						pushList.add(pushListData);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return pushList;
			}

			/**
			 * Newlines are replaced last so the inserted br tag is not escaped; for example
			 * a<b>'c" becomes a&ltb&gt&#39c&quot.
			 */
			private String escapeHtml(String str) {
				return str
						.replace("\"", "&quot;")
						.replace("'", "&#39")
						.replace("<", "&lt")
						.replace(">", "&gt")
						.replace("\n", "<br />");
			}

			/**
			 * Has no null check; a missing or non-array TAGLIST value throws, is caught, and
			 * yields an empty list.
			 */
			private List parseTagList(JSONObject resultObj) {
				List<TagItem> tagList = new ArrayList<>();

				try {
					JSONArray array = resultObj.getJSONArray(TagList.TAGLIST);
					for (int i = 0; i < array.length(); i++) {
						TagItem tagData = new TagItem();
						tagData.setTag(array.getJSONObject(i).optString(TagList.TAG));
						tagData.setDate(array.getJSONObject(i).optString(TagList.DATE));
						tagList.add(tagData);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return tagList;
			}
		}

		@JavascriptInterface
		public void postMessage(final String jsonData) {
			try {
				Logger.info(tag, "postMessage : " + jsonData);

				if (jsonData.startsWith("{") || jsonData.endsWith("}") || jsonData.contains("\"method\":")) {
					JSONObject jsonObject = new JSONObject(jsonData);
					final String method = jsonObject.getString("method");
					Logger.info(tag, "Interface method : " + method);

					// Records the permission as accepted, then starts the chain: location
					// permissions, then camera and storage, then notifications, each launched from
					// the previous callback.
					if ("setPermission".equals(method)) {
						ComPreference.getInstance(HomeActivity.this).setPref_AppPermission(true);
						Logger.debug(tag, "Call setPermisson");
						ArrayList<String> permissionArray = new ArrayList<String>();
						permissionArray.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
						permissionArray.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
						locationPermissionLauncher.launch(permissionArray.toArray(new String[permissionArray.size()]));
					} else if ("getDeviceInfo".equals(method)) {
						FingerPushManager.getInstance(HomeActivity.this).getDeviceInfo(new FingerPushCallback(method));
					} else if ("setDevice".equals(method)) {
						FingerPushManager.getInstance(HomeActivity.this).setDevice(new FingerPushCallback(method));
						try {
							onSetupComplete();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if ("getPushListPage".equals(method)) {
						// pageNo and pageSize are required; a missing one goes to the 500 error
						// reply.
						int pageNo = jsonObject.getInt("pageNo");
						int pageSize = jsonObject.getInt("pageSize");
						FingerPushManager.getInstance(HomeActivity.this).getPushListPage(pageNo, pageSize, new FingerPushCallback(method));
					} else if ("checkPush".equals(method)) {
						String msgTag = jsonObject.getString("msgTag");
						String mode = jsonObject.getString("mode");
						String lcode = jsonObject.getString("lcode");
						FingerPushManager.getInstance(HomeActivity.this).checkPush(msgTag, mode, lcode, new FingerPushCallback(method));
					} else if ("setPushAlive".equals(method) || "setPushEnable".equals(method)) {
						final Boolean isActive = jsonObject.getBoolean("isActive");
						final Boolean isAllActive = jsonObject.getBoolean("allActive");
						FingerPushManager.getInstance(HomeActivity.this).setPushEnable(isActive, new FingerPushCallback(method));

						// requestSdk runs the update once the Marketing Cloud SDK is ready, so the
						// Marketing Cloud change may land after the FingerPush call has returned.
						MarketingCloudSdk.requestSdk(sdk -> updateAllPushSettings(isAllActive, isActive, sdk));
					} else if ("setAdvertisePushEnable".equals(method)) {
						final Boolean isActive = jsonObject.getBoolean("isActive");
						final Boolean isAllActive = jsonObject.getBoolean("allActive");
						FingerPushManager.getInstance(HomeActivity.this).setAdvertisePushEnable(isActive, new FingerPushCallback(method));

						MarketingCloudSdk.requestSdk(sdk -> updateAdvertisePushSettings(isAllActive, isActive, sdk));
					} else if ("setIdentity".equals(method)) {
						String userId = jsonObject.getString("userId");

						// The Marketing Cloud contact key is set only when both userNm and
						// erpCstmrNo are present; the FingerPush identity is set in every case.
						if (jsonObject.has("userNm") && jsonObject.has("erpCstmrNo")) {
							String userNm = jsonObject.getString("userNm");
							String erpCstmrNo = jsonObject.getString("erpCstmrNo");
							Logger.debug(tag, "userNm:" + userNm);

							MarketingCloudSdk.requestSdk(sdk -> registerContactKey(erpCstmrNo, userNm, sdk));
						}

						FingerPushManager.getInstance(HomeActivity.this).setIdentity(userId, new FingerPushCallback(method));
					} else if ("getAppStatus".equals(method)) {
						// Posted because sendAppStatus calls loadUrl on the WebView.
						binding.webView.post(() -> sendAppStatus(method));
					} else if ("setTag".equals(method)) {
						String strTag = jsonObject.getString("strTag");
						// An empty tag makes no SDK call, so the page gets no reply for it.
						if (strTag != null && strTag.length() > 0) {
							FingerPushManager.getInstance(HomeActivity.this).setTag(strTag, new FingerPushCallback(method));
						}
					} else if ("getDeviceTag".equals(method)) {
						FingerPushManager.getInstance(HomeActivity.this).getDeviceTag(new FingerPushCallback(method));
					} else if ("removeTag".equals(method)) {
						String strTag = jsonObject.getString("strTag");
						FingerPushManager.getInstance(HomeActivity.this).removeTag(strTag, new FingerPushCallback(method));
					} else if ("removeAllTag".equals(method)) {
						FingerPushManager.getInstance(HomeActivity.this).removeAllTag(new FingerPushCallback(method));
					} else if ("setUserDefaultsInstall".equals(method)) {
						// Sets the install preference without sending any reply to the page.
						ComPreference.getInstance(HomeActivity.this).setPref_AppInstall(true);
					} else if ("goSetting".equals(method)) {
						if (!isFinishing()) {
							if (settingLauncher != null) {
								Intent intent = new Intent(HomeActivity.this, SettingActivity.class);
								settingLauncher.launch(intent);
							}
						}
					} else if ("setGuestTokenCookie".equals(method)) {
						// Snapshots the MAIN_URL cookies, wipes the whole store, then writes
						// accessToken and replays each old name=value pair except refreshToken,
						// with any old accessToken replaced by the new token. For example, old
						// "a=1; refreshToken=r; accessToken=x" with token t leaves accessToken=t
						// and a=1. Cookie attributes such as path are not carried over.
						String accessToken = jsonObject.getString("token");
						String cookie = CookieManager.getInstance().getCookie(BuildConfig.MAIN_URL);

						CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
							@SuppressLint("NewApi")
							@Override
							public void onReceiveValue(Boolean value) {
								CookieManager.getInstance().setCookie(BuildConfig.MAIN_URL, "accessToken=" + accessToken);
								// With no prior cookie string only the new accessToken is written
								// and flush is not called here.
								if (cookie != null) {
									String[] cookies = cookie.split(";");
									for (String cookieAll : cookies) {
										List<HttpCookie> list = HttpCookie.parse(cookieAll);
										String key = list.get(0).getName();

										if ("refreshToken".equals(key)) {
											continue;
										}

										if ("accessToken".equals(key)) {
											CookieManager.getInstance().setCookie(BuildConfig.MAIN_URL, key + "=" + accessToken);
										} else {
											CookieManager.getInstance().setCookie(BuildConfig.MAIN_URL, key + "=" + list.get(0).getValue());
										}
									}

									Logger.info(tag, "localStorage set cookie");
									CookieManager.getInstance().flush();
								}
							}
						});
					}
				}
			} catch (JSONException e) {
				final String errorMessage = e.getMessage();
				binding.webView.post(() -> sendErrorResult(errorMessage));
			}
		}

		/**
		 * Sets erpCstmrNo as both the contact key and the cid attribute and userNm as FirstName;
		 * the commit result is only logged.
		 */
		private void registerContactKey(String erpCstmrNo, String userNm, MarketingCloudSdk sdk) {
			boolean result = sdk.getRegistrationManager().edit()
					.setContactKey(erpCstmrNo)
					.setAttribute("cid", erpCstmrNo)
					.setAttribute("FirstName", userNm)
					.commit();

			if (result) {
				Logger.debug(tag, "salesforece contact key 등록 성공");
			} else {
				Logger.debug(tag, "salesforece contact key 등록 실패");
			}
		}

		/**
		 * allActive turns Marketing Cloud push on or off entirely; push_yn_01 stores allActive and
		 * push_yn_02 stores isActive as the strings "true" or "false".
		 */
		private void updateAllPushSettings(Boolean isAllActive, Boolean isActive, MarketingCloudSdk sdk) {
			if (isAllActive) {
				sdk.getPushMessageManager().enablePush();
			} else {
				sdk.getPushMessageManager().disablePush();
			}
			sdk.getRegistrationManager().edit()
					.setAttribute("push_yn_01", isAllActive.toString())
					.setAttribute("push_yn_02", isActive.toString())
					.commit();
		}

		/**
		 * Same as updateAllPushSettings except that isActive is stored in push_yn_03 for the
		 * advertising setting.
		 */
		private void updateAdvertisePushSettings(Boolean isAllActive, Boolean isActive, MarketingCloudSdk sdk) {
			if (isAllActive) {
				sdk.getPushMessageManager().enablePush();
			} else {
				sdk.getPushMessageManager().disablePush();
			}
			sdk.getRegistrationManager().edit()
					.setAttribute("push_yn_01", isAllActive.toString())
					.setAttribute("push_yn_03", isActive.toString())
					.commit();
		}

		/**
		 * appFirstInstallYn is filled from the permission-accepted preference and
		 * appRemoteNotificationsYn from the system notification switch; for example accepted
		 * permissions with notifications on give "appFirstInstallYn:Y,appRemoteNotificationsYn:Y".
		 */
		private void sendAppStatus(String method) {
			String data = String.format(
					"appFirstInstallYn:%s,appRemoteNotificationsYn:%s",
					ComPreference.getInstance(HomeActivity.this).getPref_AppPermission() ? "Y" : "N",
					NotificationManagerCompat.from(HomeActivity.this).areNotificationsEnabled() ? "Y" : "N");

			Map<String, String> callbackData = new HashMap<>();
			callbackData.put("code", "200");
			callbackData.put("message", data);
			callbackData.put("method", method);

			String jsonData = new Gson().toJson(callbackData);
			binding.webView.loadUrl("javascript:webViewCallback('" + jsonData + "')");
		}

		/**
		 * Error replies have no method field, so the page cannot tell which request failed from
		 * the payload alone.
		 */
		private void sendErrorResult(String errorMessage) {
			Map<String, String> callbackData = new HashMap<>();
			callbackData.put("code", "500");
			callbackData.put("message", errorMessage);

			// Convert map to JSON string
			String jsonData = new Gson().toJson(callbackData);
			binding.webView.loadUrl("javascript:webViewCallback('" + jsonData + "')");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		tutorialLauncher = null;
		permissionNoticeLauncher = null;
		settingLauncher = null;
		notificationPermissionLauncher = null;
		storagePermissionLauncher = null;
		locationPermissionLauncher = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.debug(tag, "onNewIntent");

		if (intent.getExtras() != null) {
			String msgTag = intent.getExtras().getString("msgTag");
			String mode = intent.getExtras().getString("mode");
			String lCode = intent.getExtras().getString("lCode");
			String link = ComUtilManager.getNotificationDefaultUrl(intent.getExtras().getString("weblink"));

			loadPage(link);

			// Marketing Cloud messages are marked read by both msgTag and lCode; any other mode is
			// checked through FingerPush with results only logged.
			if ("salesforce".equals(mode)) {
				final MarketingCloudSdk sdk = MarketingCloudSdk.getInstance();
				sdk.getInboxMessageManager().setMessageRead(msgTag);
				sdk.getInboxMessageManager().setMessageRead(lCode);
			} else {
				FingerPushManager.getInstance(HomeActivity.this)
						.checkPush(msgTag, mode, lCode, new NetworkUtility.ObjectListener() {
							@Override
							public void onComplete(String code, String message, JSONObject resultObj) {
								Logger.debug(tag, "onComplete");
							}

							@Override
							public void onError(String code, String message) {
								Logger.debug(tag, "onError");
							}
						});
			}
		}
	}

	@Override
	protected void onPause() {
		// Flushing first writes in-memory cookies to storage before the WebView pauses;
		// pauseTimers pauses JavaScript timers for every WebView in the process, and onResume
		// restarts them.
		CookieManager.getInstance().flush();
		super.onPause();
		binding.webView.onPause();
		binding.webView.pauseTimers();
	}

	private ActivityResultLauncher notificationPermissionLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestPermission(),
			this::onNotificationPermissionResult
	);

	private void onNotificationPermissionResult(Boolean granted) {
		Logger.info(tag, "mRequestNotificationPermissionLauncher");
	}

	private ActivityResultLauncher storagePermissionLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestMultiplePermissions(),
			this::onStoragePermissionResult
	);

	/**
	 * The storage result is ignored; the chain always continues to the notification request.
	 */
	private void onStoragePermissionResult(Map<String, Boolean> result) {
		Logger.info(tag, "mRequestStoragePermissionLauncher");

		notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
	}

	private ActivityResultLauncher locationPermissionLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestMultiplePermissions(),
			this::onLocationPermissionResult
	);

	/**
	 * The location result is ignored. Storage permissions are requested only below API 33
	 * (TIRAMISU), so on API 33 and above only CAMERA is requested.
	 */
	private void onLocationPermissionResult(Map<String, Boolean> result) {
		ArrayList<String> permissionArray = new ArrayList<String>();

		permissionArray.add(android.Manifest.permission.CAMERA);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			permissionArray.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
			permissionArray.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		Logger.info(tag, "mRequestLocationPermissionLauncher");
		storagePermissionLauncher.launch(permissionArray.toArray(new String[permissionArray.size()]));
	}


	/**
	 * 권한 허용여부를 웹페이지로 전달하는 콜백함수
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Each permission adds "name:STATUS,", for example
		// "android.permission.CAMERA:PERMISSION_GRANTED,", so the message always ends with a comma
		// when any permission is reported.
		StringBuffer permissionMessage = new StringBuffer();
		for (int i = 0; i < permissions.length; i++) {
			String permission = permissions[i];
			String permissionStatus = (grantResults[i] == PackageManager.PERMISSION_GRANTED) ? "PERMISSION_GRANTED" : "PERMISSION_DENIED";
			permissionMessage.append(permission + ":" + permissionStatus);
			permissionMessage.append(",");

			Logger.warn(tag, permission + " : " + permissionStatus);
		}

		Map<String, String> callbackData = new HashMap<>();
		callbackData.put("code", "200");
		callbackData.put("message", permissionMessage.toString());
		callbackData.put("method", "setPermission");

		String jsonData = new Gson().toJson(callbackData);
		binding.webView.loadUrl("javascript:webViewCallback('" + jsonData + "')");
	}

	@Override
	protected void onResume() {
		super.onResume();
		binding.webView.onResume();
		binding.webView.resumeTimers();
		if (pendingReload) {
			pendingReload = false;
			callPayScript();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Logger.debug("PaySample", "[AcntPayDemoActivity] called__onCreateDialog - id=[" + id + "]");
		super.onCreateDialog(id);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("취소");
		dialog.setMessage("결제가 진행중입니다.\n취소하시겠습니까?");
		dialog.setCancelable(false);
		dialog.setPositiveButton("예", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
				finishWithResult("사용자 취소");
			}
		});
		dialog.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
			}
		});
		return dialog.create();
	}

	/**
	 * Decides whether WebView loads a URL itself: http, https and javascript URLs return false and
	 * load normally, and every other scheme is handed to Android.
	 */
	private boolean shouldOverrideUrlLoadingCommon(WebView view, String url) {
		String startUrl;
		Logger.info(tag, "handlerUri : " + url);

		startUrl = view.getUrl();

		// Other schemes are parsed as intent URIs with BROWSABLE added and component and selector
		// cleared, so only activities that accept browsable links can receive them. A missing app
		// shows the install dialog and still returns true; an unparsable URI returns false,
		// leaving WebView to try it.
		if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("javascript:")) {
			try {
				Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
				startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				showInstallDialog(url);
			} catch (URISyntaxException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		} else if (url.startsWith("intent")) {
			try {
				Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				String weblink = intent.getDataString();
				Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				viewIntent.setData(Uri.parse(weblink));
				startActivity(viewIntent);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				showInstallDialog(url);
			}
			return true;
		}

		if (!TextUtils.isEmpty(startUrl) && !startUrl.equals("about:blank")) {
			startUrl.startsWith(BuildConfig.MAIN_URL);
		}

		return false;
	}

	/**
	 * Offers to open the store page for the app named in the intent URI that no installed activity
	 * could handle.
	 */
	private void showInstallDialog(final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
		builder.setMessage("앱이 설치되어 있지 않습니다.\n설치하시겠습니까?");
		builder.setPositiveButton("확인", (dialog, which) -> openMarketForInstall(url, dialog, which));
		builder.setNegativeButton("취소", HomeActivity::dismissCancelDialog);
		builder.setCancelable(false);
		builder.show();
	}

	private void openMarketForInstall(String url, DialogInterface dialog, int which) {
		try {
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
			startActivity(marketIntent);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	private static void dismissCancelDialog(DialogInterface dialog, int id) {
		dialog.dismiss();
	}

	/**
	 * Used by the main WebView and by every popup WebView, so both share the same URL routing and
	 * page-finished handling.
	 */
	private class HomeWebViewClient extends WebViewClient {

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			String url = request.getUrl().toString();
			if (url.equals("about:blank") || !url.startsWith("https://")) {
				return null;
			}
			return super.shouldInterceptRequest(view, request);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return shouldOverrideUrlLoadingCommon(view, request.getUrl().toString());
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Logger.info(tag, "onPageStarted [ " + url + " ]");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Logger.info(tag, "onPageFinished [ " + url + " ]");

			if (TextUtils.isEmpty(autoLoginState)) {
				// The value arrives JSON-encoded, so a stored y comes back with quotes that
				// replaceAll strips; a missing key comes back as the text null, which is not y and
				// therefore requests a guest token.
				binding.webView.evaluateJavascript("window.localStorage.getItem('IS_AUTO_LOGIN')", new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String value) {
						Logger.info(tag, "localStorage : " + value);

						if (!TextUtils.isEmpty(value)) {
							autoLoginState = value;
							String receivedValue = autoLoginState.replaceAll("[\"]+", "");

							if (!"y".equalsIgnoreCase(receivedValue)) {
								sendGuestToken();
							}
						}
					}
				});
			}

			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.flush();
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
			Logger.warn(tag, "onReceivedHttpAuthRequest() host : " + host);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			int errorCode = error.getErrorCode();
			CharSequence errorReason = error.getDescription();

			Logger.warn(tag, "onReceivedError()  errorCode : " + errorCode + ", failingUrl : " + request.getUrl().toString() + ", description : " + errorReason);
		}
	}

	private class HomeWebChromeClient extends WebChromeClient {
		@Override
		public void onCloseWindow(WebView webView) {
			super.onCloseWindow(webView);
		}

		@Override
		public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			Dialog newDialog = new Dialog(HomeActivity.this, R.style.FullScreenDialogStyle);

			View dialogView = View.inflate(HomeActivity.this, R.layout.layout_dialog_popup, null);

			ImageView btnClose = dialogView.findViewById(R.id.btn_close);
			WebView webview = dialogView.findViewById(R.id.cur_page_web_view);
			WebSettings webSetting = webview.getSettings();
			webSetting.setJavaScriptEnabled(true);
			webSetting.setDomStorageEnabled(true);
			webSetting.setJavaScriptCanOpenWindowsAutomatically(false);
			webSetting.setSupportMultipleWindows(false);
			webSetting.setLoadWithOverviewMode(true);
			webSetting.setUseWideViewPort(true);
			webSetting.setBuiltInZoomControls(true);
			webSetting.setDisplayZoomControls(false);
			webSetting.setAllowFileAccess(false);
			webSetting.setAllowFileAccessFromFileURLs(false);
			webSetting.setTextZoom(100);
			webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			webSetting.setUserAgentString(binding.webView.getSettings().getUserAgentString() + " Discovery-Expedition (Android-App) Ver.1.0.33");

			newDialog.setContentView(dialogView);

			webview.setWebViewClient(new HomeWebViewClient());
			// window.close in the popup destroys its WebView and dismisses the dialog unless the
			// activity is finishing or the dialog is already closed.
			webview.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onCloseWindow(WebView window) {
					super.onCloseWindow(window);
					if (!isFinishing()) {
						if (newDialog != null && newDialog.isShowing()) {
							webview.destroy();
							newDialog.dismiss();
						}
					}
				}
			});

			btnClose.setOnClickListener(v -> closeWindowDialog(webview, newDialog, v));
			// Back goes back in popup history; with no history it destroys the WebView and returns
			// false, leaving the dialog's default back handling to close it.
			newDialog.setOnKeyListener((dialog, keyCode, event) -> handleDialogBack(webview, dialog, keyCode, event));

			newDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			newDialog.show();

			// The popup WebView must be set on the transport before sendToTarget so the new
			// window's content loads into it.
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(webview);
			resultMsg.sendToTarget();
			return true;
		}

		private static void closeWindowDialog(WebView webView, Dialog newDialog, View v) {
			webView.destroy();
			newDialog.dismiss();
		}

		private static boolean handleDialogBack(WebView webView, DialogInterface dialog, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (webView.canGoBack()) {
					webView.goBack();
					return true;
				} else {
					webView.destroy();
				}
			}
			return false;
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback callback, WebChromeClient.FileChooserParams fileChooserParams) {

			if (fileCallback != null) {
				fileCallback = null;
			}

			fileCallback = callback;

			File imageStorageDir = new File(
					getExternalFilesDir(Environment.DIRECTORY_PICTURES)
					, "AndroidExampleFolder");

			if (!imageStorageDir.exists()) {
				imageStorageDir.mkdirs();
			}

			File file = new File(
					imageStorageDir + File.separator + "IMG_"
							+ String.valueOf(System.currentTimeMillis())
							+ ".jpg");
			// The authority is the package name plus ".fileprovider" and has to match a provider
			// declared for the app, or getUriForFile throws.
			cameraImageUri = FileProvider.getUriForFile(HomeActivity.this, getPackageName() + ".fileprovider", file);

			final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

			final Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
			pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
			pickIntent.setType("image/*");

			Intent chooserIntent = Intent.createChooser(pickIntent, "Image Chooser");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});

			startActivityForResult(chooserIntent, fileChooserRequestCode);
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return false;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			if ((view.getContext() != null) && (!((Activity) view.getContext()).isFinishing())) {
				new AlertDialog.Builder(view.getContext())
						.setMessage(message)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						.setNegativeButton("취소", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						})
						.setCancelable(true)
						.create()
						.show();
			}
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			if ((view.getContext() != null) && (!((Activity) view.getContext()).isFinishing())) {
				new AlertDialog.Builder(view.getContext())
						.setMessage(message)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						.setCancelable(true)
						.create()
						.show();
			}
			return true;
		}
	}

	// Passes the stored pay code and value to the page's KCP script
	private void callPayScript() {
		try {
			Logger.debug("PaySample", "[AcntPayDemoActivity] called__onResume { bankpay_code=[" + payCode + "], bankpay_value=[" + payValue + "] }");
			String js = "javascript:KCP_App_script('" + payCode + "','" + payValue + "')";
			binding.webView.loadUrl(js);
		} catch (Exception e) {
			Logger.debug("PayScript", e.getMessage());
		}
	}

	/**
	 * The settings screen's result is ignored.
	 */
	private static void onSettingResult(ActivityResult result) {
	}

	/**
	 * Only RESULT_OK marks the tutorial as done; any other result leaves it to be shown again on
	 * the next launch.
	 */
	private void onTutorialResult(ActivityResult result) {
		if (result.getResultCode() == RESULT_OK) {
			ComPreference.getInstance(HomeActivity.this).setPref_AppTutorial(true);
		}
	}

	/**
	 * RESULT_OK records the permission notice as accepted and, if the tutorial is not done,
	 * launches it next, so the two onboarding screens run back to back.
	 */
	private void onPermissionNoticeResult(ActivityResult result) {
		if (result.getResultCode() == RESULT_OK) {
			ComPreference.getInstance(HomeActivity.this).setPref_AppPermission(true);
			if (!ComPreference.getInstance(HomeActivity.this).getPref_AppTutorial()) {
				// 튜토리얼 화면 띄우기
				if (!isFinishing()) {
					if (tutorialLauncher != null) {
						Intent intent = new Intent(HomeActivity.this, TutorialActivity.class);
						tutorialLauncher.launch(intent);
					}
				}
			}
		}
	}

	/**
	 * Compares the installed versionCode with the report's android_int_version. An empty
	 * beupdalert_a means no dialog at all, "Y" makes the update forced with no later button, and
	 * any other value makes it optional. For example installed 33 and reported 34 with "N" shows
	 * the optional dialog. Confirming opens the store page and closes every activity of the task.
	 */
	private void checkAppUpdate() {
		FingerPushManager.getInstance(HomeActivity.this).getAppReport(new NetworkUtility.ObjectListener() {
			@Override
			public void onComplete(String code, String message, JSONObject resultObj) {
				try {
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					int version = pInfo.versionCode;
					// A missing version reads as 0, which is never newer than the installed one.
					int android_int_version = resultObj.optInt("android_int_version");
					String beupdalert_a = resultObj.optString("beupdalert_a");
					boolean bForceUpdate = false;
					if (TextUtils.isEmpty(beupdalert_a)) {
						return;
					} else {
						if (beupdalert_a.equals("Y")) {
							bForceUpdate = true;
						}
					}

					if (android_int_version > version && !HomeActivity.this.isFinishing()) {
						String updateMessage = getString(R.string.app_update_force);
						androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(HomeActivity.this);
						builder.setTitle(getString(R.string.app_update_title));
						builder.setCancelable(false);

						if (!bForceUpdate) {
							updateMessage = getString(R.string.app_update_optional);
							builder.setNegativeButton(getString(R.string.app_next_update), (dialog, which) -> dialog.dismiss());
						}
						builder.setMessage(updateMessage);

						builder.setPositiveButton(getString(R.string.app_check_confirm), (dialog, which) -> {
							dialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanledor.discoveryexpedition"));
							startActivity(intent);
							finishAffinity();
						});

						// Consumes the back key so the dialog can only be closed through its
						// buttons.
						builder.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

						builder.show();
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String code, String message) {
				Logger.info(tag, "FingerPush getAppReport onError code : " + code + " | message : " + message);
			}
		});
	}

	/**
	 * Fades the splash image in over 2400 ms and hides the splash layer when it ends. Onboarding
	 * is scheduled at 1600 ms, so the permission or tutorial screen opens about 800 ms before the
	 * fade finishes.
	 */
	private void playSplashAnimation() {
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(binding.splashImage, "alpha", 0.f, 1.f);
		fadeIn.setDuration(2400);
		fadeIn.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator a) {
				super.onAnimationEnd(a);
				binding.splashLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationStart(Animator a) {
				super.onAnimationStart(a);

			}
		});
		new Handler(getMainLooper()).postDelayed(this::onSplashFinished, 1600); // 화면이동

		fadeIn.start();
	}

	private void onSplashFinished() {
		launchOnboarding();
	}

	/**
	 * Short-circuits in order: library scan first, then tracer check, then su lookup.
	 */
	private static boolean isDeviceCompromised() {
		return isFridaDetected() || isTracerPidAttached() || isSuBinaryPresent();
	}

	/**
	 * Reads this process's memory map and reports true if any mapping text contains "frida". The
	 * read runs only on API 26 (O) and above, so older versions always return false, and read
	 * errors also return false.
	 */
	private static boolean isFridaDetected() {
		int pid = android.os.Process.myPid();
		String mapsPath = "/proc/" + pid + "/maps";

		try {
			String maps = null;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				maps = new String(Files.readAllBytes(Paths.get(mapsPath)), Charset.defaultCharset());
			}

			if (maps != null) {
				if (maps.contains("frida")) {
					return true;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * A non-zero TracerPid in the status file means another process is tracing this one; for
	 * example "TracerPid:\t0" splits to 0 and is not counted. Unlike the other checks, read
	 * failures are rethrown unchecked and propagate out of onCreate.
	 */
	private static boolean isTracerPidAttached() {
		String filePath = "/proc/" + android.os.Process.myPid() + "/status";
		File selfStatus = new File(filePath);
		try (FileReader fileReader = new FileReader(selfStatus);
			 BufferedReader reader = new BufferedReader(fileReader)) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.contains("TracerPid")) {
					int tracerPid = Integer.parseInt(line.split("\t")[1]);
					if (tracerPid != 0) {
						return true;
					}
				}
			}
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return false;
	}

	/**
	 * Runs which su and treats any output line as su being present; any exception, including a
	 * missing which binary, counts as not present. The process is destroyed on both paths.
	 */
	private static Boolean isSuBinaryPresent() {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String suExistPath = in.readLine();

			process.destroy();
			return suExistPath != null;
		} catch (Exception e) {
			if (process != null) {
				process.destroy();
			}
			return false;
		}
	}
}
