/*
 * Holds string codes for requests: login kinds from "0" (email) to "4" (guest), and term types
 * where "0" selects all terms.
 */
package com.lanledor.discoveryexpedition.common.network.retrofit.protocol.request;

/**
 * <pre>
 * ComRequest
 * </pre>
 */
public class ComRequest {

    public static final String REQ_LOGIN_EMAIL = "0";
    public static final String REQ_LOGIN_QQ = "1";
    public static final String REQ_LOGIN_WECHAT = "2";
    public static final String REQ_LOGIN_FACEBOOK = "3";
    public static final String REQ_LOGIN_GUEST = "4";

    public static final String REQ_TERM_TYPE_ALL = "0";
    public static final String REQ_TERM_TYPE_SERVICE = "1";
    public static final String REQ_TERM_TYPE_PERSONAL = "2";

}
