/*
 * Holds app-wide constants: mall page URLs, the API server address and Retrofit client settings.
 * DefaultRestClient reads SERVER_BASE_URL, RETROFIT_DEBUG and both timeouts when it builds the
 * Retrofit service.
 */
package com.lanledor.discoveryexpedition.common;

/**
 * 앱 공통으로 사용되는 상수
 */
public class ComAppConstant {
    // DEBUG 여부
    public static final boolean DEBUG_MODE = true;

    // WebView Base Link Url
    public static final String MAIN_LINK_URL = "https://m.outdoor-mall.example/main/mall/view/main/mall/view";
    /**
     * Category links differ only in their dspCtgryNo value. Each _DEBUG link uses a different
     * value from its non-debug counterpart, for example DXMA04 for kids in debug and DXMA03
     * otherwise, so check both sets when changing one.
     */
    public static final String QUICK_LINK_URL_MAN = "https://m.outdoor-mall.example/main/mall/view/display/majorView?dspCtgryNo=DXMA01";
    public static final String QUICK_LINK_URL_WOMAN = "https://m.outdoor-mall.example/main/mall/view/display/majorView?dspCtgryNo=DXMA02";
    public static final String QUICK_LINK_URL_KIDS_DEBUG = "https://m.outdoor-mall.example/main/mall/view/display/majorView?dspCtgryNo=DXMA04";
    public static final String QUICK_LINK_URL_KIDS = "https://m.outdoor-mall.example/main/mall/view/display/majorView?dspCtgryNo=DXMA03";
    public static final String QUICK_LINK_URL_WOMAN_DEBUG = "https://m.outdoor-mall.example/main/mall/view/display/majorView?dspCtgryNo=DXMA03";
    public static final String QUICK_LINK_URL_ACC_DEBUG = "https://m.outdoor-mall.example/main/mall/view/display/majorView?dspCtgryNo=DXMA06";
    public static final String QUICK_LINK_URL_SHOES_DEBUG = "https://m.outdoor-mall.example/main/mall/view/display/majorView?dspCtgryNo=DXMA05";
    public static final String QUICK_LINK_URL_ACC = "https://m.outdoor-mall.example/main/mall/view/display/majorView?dspCtgryNo=DXMA05";
    public static final String QUICK_LINK_URL_SHOES = "https://m.outdoor-mall.example/main/mall/view/display/majorView?dspCtgryNo=DXMA04";
    /**
     * The remaining links go to member pages, such as barcode, order list and login, rather than
     * to a category.
     */
    public static final String QUICK_LINK_URL_BARCODE = "https://m.outdoor-mall.example/main/mall/view/mypage/barcode";
    public static final String QUICK_LINK_URL_PRODUCT = "https://m.outdoor-mall.example/main/mall/view/mypage/todaygood/list";
    public static final String QUICK_LINK_URL_DELIVERY = "https://m.outdoor-mall.example/main/mall/view/mypage/order/list";
    public static final String QUICK_LINK_URL_MYPAGE = "https://m.outdoor-mall.example/main/mall/view/mypage/view";
    public static final String QUICK_LINK_URL_LOGIN = "https://m.outdoor-mall.example/main/mall/view/member/login/view";

    // Retrofit2 부분
    public static final String SERVER_BASE_URL = "https://m.sample.com";
    /**
     * When true, DefaultRestClient adds an OkHttp logging interceptor at BODY level, which writes
     * full request and response bodies to the log.
     */
    public static final boolean RETROFIT_DEBUG = true;                     // Retrofit DEBUG MODE
    public static final boolean RETROFIT_ENCRYPTION = false;               // Protocol 암호화 여부
    public static final boolean RETROFIT_COOKIE = false;                    // 쿠키 사용여부
    /**
     * DefaultRestClient applies both timeouts in seconds, so 60 means one minute.
     */
    public static final long RETROFIT_READ_TIMEOUT = 60;                   // Read 응답시간
    public static final long RETROFIT_CONNECT_TIMEOUT = 60;                // Connect 응답시간

}
