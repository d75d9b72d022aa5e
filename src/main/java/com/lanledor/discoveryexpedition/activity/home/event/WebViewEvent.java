package com.lanledor.discoveryexpedition.activity.home.event;

import android.util.Log;

import java.util.HashMap;

public class WebViewEvent {
    /**
     * WebView 로 보낼 Enum 타입
     */
    public enum Type {
        TYPE_OPENURL, // URL 오픈
        TYPE_OPENURL_WITH_EXTERNAL, //외부앱(MessandgerApp or Default Browser..)으로 오픈하는 타입.
        TYPE_DELCACHE,
        TYPE_NETWORK_ERR_GONE, // 네트워크 오류을 해결
        TYPE_NETWORK_ERR_VISIBLE, // 네트워크 오류
        TYPE_SET_LAST_LOAD_DATE, //마지막 로딩일자 저장.
        TYPE_NATIVE_BACK_ON,
        TYPE_NATIVE_BACK_OFF,
        TYPE_EDITTEXT_URL, //특정 EditText에 데이터셋팅.
        TYPE_OPENSCHEME, //스키마 링크 오픈
        TYPE_NOTISET,
        TYPE_SCHEME,
    }

    /**
     * Event Parameter를 위한 get/set Key.
     */
    public enum Key {
        KEY_URL,               //open url 타입.
    }

    public Type type;
    /**
     * Starts as an empty map, so an event built with only a type carries no parameters and reads
     * of any key return null.
     */
    public HashMap<Key, Object> data = new HashMap<>();

    /**
     * Constructor
     * @param type: WebViewEvent Type
     */
    public WebViewEvent(Type type) {
        this.type = type;
    }

    public WebViewEvent( Type type, Key key, Object value ) {
        this.type = type;
        data.put( key, value );
    }

    public WebViewEvent( Type type, HashMap<Key, Object> data) {
        this.type = type;
        // Keeps the caller's map itself rather than a copy, so changes made through either
        // reference show up in both; passing null leaves data null.
        this.data = data;
    }

    @Override
    public String toString() {
        // Writes a debug log line on every call, including implicit calls from string
        // concatenation.
        Log.d("WebView", "==> webview :: WebViewEvent.toString() : WebViewEvent{type=" + type + ", data=" + data + "}");
        return "WebViewEvent{" +
                "type=" + type +
                ", data=" + data +
                "}";
    }
}
