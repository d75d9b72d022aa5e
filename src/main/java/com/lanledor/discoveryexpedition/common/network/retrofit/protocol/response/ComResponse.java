/*
 * Shared string constants for reading replies: a "200" success code, a set of failure codes,
 * gender markers, a profile-image marker and magazine category codes. Response classes extend it
 * so they can use these unqualified.
 */
package com.lanledor.discoveryexpedition.common.network.retrofit.protocol.response;

/**
 * <pre>
 * ComResponse
 * </pre>
 */
public class ComResponse {

    public static final String RES_CODE_SUCCESS = "200";

    /**
     * Every code other than "200" is grouped here as a failure, in the ranges 1xx, 3xx to 6xx and
     * 999.
     */
    public static final String RES_CODE_FAIL_100 = "100";
    public static final String RES_CODE_FAIL_101 = "101";
    public static final String RES_CODE_FAIL_103 = "103";

    public static final String RES_CODE_FAIL_300 = "300";
    public static final String RES_CODE_FAIL_400 = "400";
    public static final String RES_CODE_FAIL_401 = "401";
    public static final String RES_CODE_FAIL_402 = "402";

    public static final String RES_CODE_FAIL_500 = "500";

    public static final String RES_CODE_FAIL_600 = "600";
    public static final String RES_CODE_FAIL_601 = "601";
    public static final String RES_CODE_FAIL_602 = "602";

    public static final String RES_CODE_FAIL_999 = "999";

    // 성별구분 M:남, F:여
    public static final String RES_PARAM_MALE = "M";
    public static final String RES_PARAM_FEMALE = "F";

    public static final String RES_PARAM_PROFILE_IMAGE_DEFAULT = "default";

    /**
     * Category codes jump from "5" to "7", and no constant here maps to "6". The values are
     * compared as exact strings.
     */
    public static final String RES_PARAM_MAGAZINE_BEAUTY_NEWS = "1";
    public static final String RES_PARAM_MAGAZINE_BEAUTY_TREND = "2";
    public static final String RES_PARAM_MAGAZINE_BEAUTY_HAUL = "3";
    public static final String RES_PARAM_MAGAZINE_BEAUTY_LAB = "4";
    public static final String RES_PARAM_MAGAZINE_BEAUTY_VIDEO = "5";
    public static final String RES_PARAM_MAGAZINE_BEAUTY_PROMOTION = "7";
}
