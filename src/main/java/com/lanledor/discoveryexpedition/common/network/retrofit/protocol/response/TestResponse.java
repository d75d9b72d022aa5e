package com.lanledor.discoveryexpedition.common.network.retrofit.protocol.response;

/**
 * <pre>
 * TestResponse
 * </pre>
 */
public class TestResponse extends ComResponse {
    /**
     * These fields stay null until they are assigned.
     */
    public String resultCode;   //응답코드(성공: 200, 그외실패)
    public String resultMsg;    //응답메시지
    public String revisionVersion;	//현 리비전 버전 정보
    public String mdn;  //사용자 핸드폰번호
}
