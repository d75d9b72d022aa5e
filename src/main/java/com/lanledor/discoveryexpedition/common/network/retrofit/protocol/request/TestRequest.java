/*
 * Request body with one public mdn field set by the constructor.
 */
package com.lanledor.discoveryexpedition.common.network.retrofit.protocol.request;

/**
 * <pre>
 * TestRequest
 * </pre>
 */
public class TestRequest extends ComRequest {

    public String mdn;

    public TestRequest(final String mdn) {
        this.mdn = mdn;
    }
}
